/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: a plain
 * version written from the app's callers (CardStatGraph, CardStatGraphRenderer), called members only.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The chart's content area (the view minus its offsets); no zoom, so the scale is 1. */
public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();

    public void setContent(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getScaleX() {
        return 1f;
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        return mContentRect.right >= x - 1;
    }

    public boolean isInBoundsY(float y) {
        return mContentRect.top <= y + 1 && mContentRect.bottom >= y - 1;
    }
}
