/*
 * Draws a translucent band one item high across the middle of the wheel, with a line at its top
 * and bottom edge, then lets the wheel draw its rows over it.
 */
package com.valralin.bxt.ui.widget.wheel_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A vertical wheel that marks the current (middle) row with a light band and two lines.
 */
public class CenterHighlightView extends WheelVerticalView {
    private final Paint bandPaint = new Paint();
    private final Paint linePaint = new Paint();

    public CenterHighlightView(Context context) {
        this(context, null);
    }

    public CenterHighlightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterHighlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bandPaint.setColor(0x22000000);
        linePaint.setColor(0x66000000);
        // The line is one density-independent pixel wide.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getItemDimension();
        // This matches the middle row at rest: height 200 and item 40 give a band from 80 to 120.
        float top = getHeight() / 2f - size / 2f;
        canvas.drawRect(0, top, getWidth(), top + size, bandPaint);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + size, getWidth(), top + size, linePaint);
        // Called last so the rows are painted over the band and lines.
        super.onDraw(canvas);
    }
}
