/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: a plain
 * version written from the app's callers (CardStatGraph, CardStatGraphRenderer), called members only.
 */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Maps (x index, value) to pixels in the view port: x from xMin..xMax, y from yMin..yMax (upwards). */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float xMin, xRange = 1, yMin, yRange = 1;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX == 0 ? 1 : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0 ? 1 : deltaY;
    }

    public float pixelX(float xIndex) {
        android.graphics.RectF r = mViewPortHandler.getContentRect();
        return r.left + (xIndex - xMin) / xRange * r.width();
    }

    public float pixelY(float value) {
        android.graphics.RectF r = mViewPortHandler.getContentRect();
        return r.bottom - (value - yMin) / yRange * r.height();
    }

    /** x,y pixel pairs of entries [from, to), values scaled by phaseY. */
    public float[] generateTransformedValuesLine(List<? extends Entry> entries, float phaseX, float phaseY, int from, int to) {
        int count = (int) Math.ceil((to - from) * phaseX);
        count = Math.max(0, Math.min(count, entries.size() - from));
        float[] valuePoints = new float[count * 2];
        for (int j = 0; j < count; j++) {
            Entry e = entries.get(j + from);
            valuePoints[j * 2] = pixelX(e.getXIndex());
            valuePoints[j * 2 + 1] = pixelY(e.getVal() * phaseY);
        }
        return valuePoints;
    }
}
