/*
 * Measures one adapter row to learn the item height, sizes itself to five such rows, and draws
 * seven row slots around the middle. Each slot is shifted by scrollingOffset and faded by its
 * distance from the centre. Row views are cached per slot and handed back to the adapter as
 * convertView, so each draw rebinds them instead of inflating new ones.
 */
package com.valralin.bxt.ui.widget.wheel_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A vertical wheel: the current item in the middle, VISIBLE_ITEMS rows in all, the rows further
 * from the middle drawn fainter.
 */
public class WheelVerticalView extends AbstractWheel {
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Two more rows than are visible, so rows half scrolled in at the top and bottom are drawn
     * too.
     */
    private final View[] rows = new View[VISIBLE_ITEMS + 2];
    /** Parent the rows are inflated for, so that they keep their layout's size. */
    private final FrameLayout rowParent;
    private int itemHeight;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rowParent = new FrameLayout(context);
    }

    @Override
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        for (int i = 0; i < rows.length; i++) {
            rows[i] = null;
        }
        // Cached rows and height come from the old adapter's layout, so both are dropped before
        // the new adapter is set.
        itemHeight = 0;
        super.setViewAdapter(adapter);
    }

    @Override
    protected int getItemDimension() {
        if (itemHeight == 0) {
            View row = viewAdapter != null && getItemsCount() > 0 ? viewAdapter.getItem(0, null, rowParent) : null;
            if (row != null) {
                measureRow(row, getWidth());
                itemHeight = row.getMeasuredHeight();
            }
            if (itemHeight <= 0) {
                // The 40dp fallback is not cached, so the next call tries measuring again.
                return (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    /** Measures a row at the wheel's width (unbounded while unknown) and its layout's height. */
    private static void measureRow(View row, int width) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        // A fixed layout height is used exactly; otherwise the row takes the height its content
        // needs.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widthSpec = width > 0
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        row.measure(widthSpec, heightSpec);
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected int getBaseDimension() {
        return getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (80 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        // Cleared so each measure pass measures the row again; on the first pass getWidth() is
        // still 0, so the row gets unbounded width.
        itemHeight = 0;
        // Asks for five rows, e.g. 200dp for 40dp items; resolveSize caps that or takes an exact
        // spec.
        int height = resolveSize(getItemDimension() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || getItemsCount() == 0) {
            return;
        }
        int size = getItemDimension();
        int center = getHeight() / 2;
        int half = rows.length / 2;
        for (int step = -half; step <= half; step++) {
            int index = getItemIndexAt(step);
            if (index < 0) {
                continue;
            }
            View row = viewAdapter.getItem(index, rows[step + half], rowParent);
            rows[step + half] = row;
            if (row == null) {
                continue;
            }
            row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            row.layout(0, 0, getWidth(), size);
            // Height 200, item 40: centre 100, step 0 at 80, step 1 at 120; a scrollingOffset of
            // 10 lifts every row by 10.
            float top = center - size / 2f + step * size - scrollingOffset;
            // Step 2 at rest is 80 from the centre over 40*4=160, so 0.5 and alpha 128; the 0.2
            // floor keeps far rows at alpha 51 or more.
            float distance = Math.abs(top + size / 2f - center) / (float) (size * (half + 1));
            int alpha = Math.round(255 * Math.max(0.2f, 1f - distance));
            // The layer covers only this row's band, so its alpha fades this row alone; the
            // translate lets the row draw at its own origin.
            canvas.saveLayerAlpha(0, top, getWidth(), top + size, alpha, Canvas.ALL_SAVE_FLAG);
            canvas.translate(0, top);
            row.draw(canvas);
            canvas.restore();
        }
    }
}
