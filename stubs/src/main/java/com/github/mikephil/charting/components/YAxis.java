/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: a plain
 * version written from the app's callers (CardStatGraph, CardStatGraphRenderer), called members only.
 */
package com.github.mikephil.charting.components;

/** A value axis: its range (custom or from the data) and whether it is shown. */
public class YAxis {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean mEnabled = true;
    private boolean mStartAtZero = true;
    private Float mAxisMaxValue;
    private Float mAxisMinValue;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public void resetAxisMaxValue() {
        mAxisMaxValue = null;
    }

    public void resetAxisMinValue() {
        mAxisMinValue = null;
    }

    /** The axis minimum: the custom one, else 0 (start at zero) or the data minimum. */
    public float getAxisMin(float dataMin) {
        if (mAxisMinValue != null) return mAxisMinValue;
        return mStartAtZero ? Math.min(0, dataMin) : dataMin;
    }

    public float getAxisMax(float dataMax) {
        return mAxisMaxValue != null ? mAxisMaxValue : dataMax;
    }
}
