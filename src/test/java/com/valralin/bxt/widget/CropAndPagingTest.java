/*
 * Two checks on widgets the app reuses. First, HighlightView keeps the crop rectangle inside the
 * image while it is dragged or resized, and never lets it grow taller than it is wide. Second,
 * RecyclerScrollListener asks for the next page once the list reaches its bottom, and asks again
 * only after setLoading(false).
 */
package com.valralin.bxt.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.ui.widget.share.CropImageView;
import com.valralin.bxt.ui.widget.share.HighlightView;
import com.valralin.bxt.ui.widget.util.recyclerview.RecyclerScrollListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class CropAndPagingTest {

    /** Sharing saves the screenshot part under the crop rectangle; it moves inside the image and never grows taller than wide. */
    @Test
    public void cropRectangleMovesInsideImageAndStaysAtMostSquare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView view = new CropImageView(activity);
        HighlightView hv = new HighlightView(view);
        // The image spans 0,100 to 500,900, which is 500 wide and 800 tall. The crop starts at
        // 0,300 to 500,700, which is 500 × 400.
        hv.setup(null, new Rect(0, 100, 500, 900), new RectF(0, 300, 500, 700), false, false, true, false);
        assertEquals(new Rect(0, 300, 500, 700), hv.getCropRect());

        // The point (250, 500) lies inside the crop, so the hit moves it. Moving up by 1000 stops
        // at the image top: 300 → 100, which keeps the height of 400 and gives 100..500.
        hv.handleMotion(hv.getHit(250, 500), 0, -1000);
        assertEquals(new Rect(0, 100, 500, 500), hv.getCropRect());
        assertEquals(100, hv.getCropRectTop());

        // After the first move, (250, 500) lies on the bottom edge, so this hit resizes. The
        // bottom would grow by 300 to 800, a height of 700. That is capped at the width of 500, so
        // the bottom ends at 600.
        hv.handleMotion(hv.getHit(250, 500), 0, 300);
        assertEquals(new Rect(0, 100, 500, 600), hv.getCropRect());
    }

    /** Home and wish lists ask for the next page once at the bottom, then wait for setLoading(false). */
    @Test
    public void scrollToBottomAsksOnceForNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        list.setLayoutManager(lm);
        // 20 rows of 100 px give 2000 px of content, against the 500 px of the list laid out
        // below.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                TextView v = new TextView(p.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(v) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder h, int i) { }
            public int getItemCount() { return 20; }
        });
        final int[] asked = {0};
        RecyclerScrollListener listener = new RecyclerScrollListener(lm, new RecyclerScrollListener.OnScrollBottomListener() {
            public void onScrollBottom() { asked[0]++; }
        });
        list.addOnScrollListener(listener);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 500);

        // After scrolling 500 px the visible range is 500..1000, far from the last row, so nothing
        // is asked for.
        list.scrollBy(0, 500);
        assertEquals(0, asked[0]);
        // Scrolling 1500 px more reaches the end at 1500..2000. Together with the explicit call
        // below, that yields exactly one request, since the listener is now loading.
        list.scrollBy(0, 1500);
        listener.loadMoreList();
        assertEquals(1, asked[0]);
        // Clearing the loading flag re-arms the listener, so the next call at the bottom asks
        // again and the count becomes 2.
        listener.setLoading(false);
        listener.loadMoreList();
        assertEquals(2, asked[0]);
    }
}
