/*
 * Robolectric tests that drive a WheelVerticalView both through setCurrentItem and through real
 * touch events, recording what its changing and scrolling listeners see as strings. The helper
 * builds an 11-item wheel, sets it to the blank item 10 before the listeners are added, then
 * measures and lays it out at 200 px wide so touches and scrolling have row sizes to work with. A
 * drag is followed by two simulated seconds of looper time so the wheel can settle before the
 * tests read the current item.
 */
package com.valralin.bxt.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheel;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheelTextAdapter;
import com.valralin.bxt.ui.widget.wheel_lib.OnWheelChangedListener;
import com.valralin.bxt.ui.widget.wheel_lib.OnWheelScrollListener;
import com.valralin.bxt.ui.widget.wheel_lib.WheelVerticalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The date and month pickers read the wheel's current item and its listeners. */
@RunWith(AppTestRunner.class)
public class WheelTest {

    /** 10 numbered items plus a blank last one that the user may not stop on (max position 9). */
    private static WheelVerticalView wheel(List<String> events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelVerticalView wheel = new WheelVerticalView(activity);
        wheel.setViewAdapter(new AbstractWheelTextAdapter(activity, R.layout.row_intro_picker, R.id.row_intro_picker_text) {
            public int getItemsCount() { return 11; }
            protected CharSequence getItemText(int index) { return index == 10 ? "" : String.valueOf(index); }
            public int getMaxPosition() { return 9; }
        });
        // Set before the listeners exist, so this change is not recorded; the first event in a
        // test then starts from 10.
        wheel.setCurrentItem(10);
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(AbstractWheel w, int oldValue, int newValue) { events.add(oldValue + ">" + newValue); }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(AbstractWheel w) { events.add("start"); }
            public void onScrollingFinished(AbstractWheel w) { events.add("end"); }
        });
        // Without measure and layout the view has no height, so getHeight in drag would be 0 and
        // no row positions would be known.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        return wheel;
    }

    @Test
    public void setCurrentItemTellsListenersAndIgnoresOutOfRange() {
        List<String> events = new ArrayList<>();
        WheelVerticalView wheel = wheel(events);
        wheel.setCurrentItem(3);
        // 11 is past the last index (10) of a non-cyclic wheel, so it is expected to be ignored
        // with no event.
        wheel.setCurrentItem(11);
        assertEquals(3, wheel.getCurrentItem());
        wheel.setCyclic(true);
        // On a cyclic wheel -1 wraps to the last item, 10, and fires 3>10.
        wheel.setCurrentItem(-1);
        assertEquals(10, wheel.getCurrentItem());
        assertEquals("[10>3, 3>10]", events.toString());
    }

    /** Dragging up two rows moves two items on; a drag onto the blank slot settles on max position. */
    @Test
    public void dragMovesItemsAndStopsAtMaxPosition() {
        List<String> events = new ArrayList<>();
        WheelVerticalView wheel = wheel(events);
        wheel.setCurrentItem(2);
        // Drops the 10>2 event from the setup move.
        events.clear();
        // An 80 px upward drag is expected to move two items and to report each step, 2>3 then
        // 3>4, between start and end.
        drag(wheel, -80);
        assertEquals(4, wheel.getCurrentItem());
        assertEquals("[start, 2>3, 3>4, end]", events.toString());

        wheel.setCurrentItem(8);
        // From 8 the same drag would reach the blank item 10, but the wheel is expected to stop at
        // getMaxPosition, 9.
        drag(wheel, -80);
        assertEquals(9, wheel.getCurrentItem());
    }

    /**
     * Sends a down at the centre, four moves each a quarter of dy further (for -80: -20, -40, -60,
     * -80) and an up at the full offset, all with the same timestamp. It then idles the main
     * looper for 40 rounds of 50 ms and calls computeScroll each round, driving any fling and
     * settling scroll to its end.
     */
    private static void drag(WheelVerticalView wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        int y = wheel.getHeight() / 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
        }
    }
}
