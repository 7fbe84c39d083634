/*
 * Overlay view that draws its crop rectangles over its own image and sends each touch gesture
 * either to a rectangle or to a delegate view. ACTION_DOWN picks the route for the whole gesture:
 * a hit on a HighlightView makes it the target of the following moves, while a miss forwards this
 * and each later event of the gesture to the delegate. Adding or clearing rectangles redraws the
 * view.
 */
package com.valralin.bxt.ui.widget.share;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent surface over a shared view that shows the crop rectangle (its HighlightView).
 * Touches on the rectangle move or grow it; other touches go to the view set as crop touch
 * delegate, so that the content underneath can still be scrolled.
 */
public class CropImageView extends ImageView {
    /**
     * getHighlightView exposes only the first entry, but every entry is drawn and hit-tested in
     * list order.
     */
    private final List<HighlightView> highlightViews = new ArrayList<HighlightView>();
    private View cropTouchDelegate;
    /**
     * Rectangle dragged in the current gesture, with the edge bits getHit returned for it; null
     * once a gesture ends or misses every rectangle.
     */
    private HighlightView motionHighlightView;
    private int motionEdge;
    /**
     * Last touch point, so each move passes only the change since the previous event.
     */
    private float lastX, lastY;
    private boolean delegating;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropTouchDelegate(View view) {
        cropTouchDelegate = view;
    }

    /** The crop rectangle, or null while there is none. */
    public HighlightView getHighlightView() {
        return highlightViews.isEmpty() ? null : highlightViews.get(0);
    }

    public void addHighlightView(HighlightView highlightView) {
        highlightViews.add(highlightView);
        invalidate();
    }

    public void clearHighlightView() {
        highlightViews.clear();
        invalidate();
    }

    /** Drops the crop rectangles, the image and the touch delegate. */
    public void clear() {
        clearHighlightView();
        setImageDrawable(null);
        cropTouchDelegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView highlightView : highlightViews) {
            highlightView.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionHighlightView = null;
                delegating = false;
                // The first rectangle in list order that reports a hit takes the gesture.
                for (HighlightView hv : highlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionHighlightView = hv;
                        motionEdge = edge;
                        lastX = event.getX();
                        lastY = event.getY();
                        hv.setFocus(true);
                        break;
                    }
                }
                // The route is fixed here and not reset on ACTION_UP, so the delegate also
                // receives the up or cancel that ends its gesture.
                delegating = motionHighlightView == null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlightView = null;
                break;
        }
        if (delegating && cropTouchDelegate != null) {
            // The copy is shifted by the difference of the two screen positions, turning this
            // view's local coordinates into the delegate's: with this view at screen y 100 and the
            // delegate at y 40, a touch at local y 10 reaches the delegate at y 70.
            int[] mine = new int[2];
            int[] theirs = new int[2];
            getLocationOnScreen(mine);
            cropTouchDelegate.getLocationOnScreen(theirs);
            MotionEvent copy = MotionEvent.obtain(event);
            copy.offsetLocation(mine[0] - theirs[0], mine[1] - theirs[1]);
            cropTouchDelegate.dispatchTouchEvent(copy);
            copy.recycle();
        }
        // Returning true keeps this view receiving the rest of every gesture, which both the drag
        // and the forwarding above rely on.
        return true;
    }
}
