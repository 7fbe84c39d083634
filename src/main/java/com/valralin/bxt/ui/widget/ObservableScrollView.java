/*
 * Passes a ScrollView's vertical scroll offset and the start and end of touch gestures to one
 * Callbacks object; with none set it behaves as a plain ScrollView.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that tells its Callbacks the new scroll position on every scroll and when a touch
 * goes down and ends.
 */
public class ObservableScrollView extends ScrollView {

    public interface Callbacks {
        void onScrollChanged(int scrollY);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent();
    }

    private Callbacks callbacks;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(Callbacks listener) {
        callbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only t, the new vertical offset, is passed on; the horizontal values are dropped.
        if (callbacks != null) {
            callbacks.onScrollChanged(t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is caught here because interception sees the start of a gesture reaching this
        // view, even one that a child goes on to handle.
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            callbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callbacks.onUpOrCancelMotionEvent();
                    break;
            }
        }
        // The callbacks only observe: the event still goes to ScrollView, so scrolling works as
        // before.
        return super.onTouchEvent(ev);
    }
}
