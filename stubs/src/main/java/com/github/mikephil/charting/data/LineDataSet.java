/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: a plain
 * version written from the app's callers (CardStatGraph, CardStatGraphRenderer), called members only.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/** One line: its entries and how it is drawn (colour, width, circles, value texts). */
public class LineDataSet {
    private final List<Entry> mYVals;
    private final String mLabel;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mColor = 0xFF8CEAFF;
    private int[] mCircleColors = new int[]{0xFF8CEAFF};
    private float mCircleSize = 4f;
    private boolean mDrawCircleHole = true;
    /**
     * These two have no setters here, so circles and value texts are always on; the library can
     * switch both off.
     */
    private boolean mDrawCircles = true;
    private boolean mDrawValues = true;
    private int mValueTextColor = 0xFF000000;
    private float mValueTextSize = 17f;
    private float mLineWidth = 1f;
    /**
     * Gives Java's default text, such as 3.0 for 3; the library's default formatter rounds to a
     * set number of decimals.
     */
    private ValueFormatter mValueFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.valueOf(value);
        }
    };

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    /** The entry at this x index, or the nearest one below it (the first if none). */
    public Entry getEntryForXIndex(int x) {
        Entry found = null;
        for (Entry e : mYVals) {
            if (e.getXIndex() <= x) {
                found = e;
            }
        }
        return found != null ? found : (mYVals.isEmpty() ? null : mYVals.get(0));
    }

    public int getEntryPosition(Entry e) {
        return mYVals.indexOf(e);
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getCircleColor(int index) {
        return mCircleColors[index % mCircleColors.length];
    }

    public void setCircleColors(int[] colors) {
        mCircleColors = colors;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public String getLabel() {
        return mLabel;
    }
}
