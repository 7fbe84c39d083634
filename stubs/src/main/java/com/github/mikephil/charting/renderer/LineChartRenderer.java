/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: a plain
 * version written from the app's callers (CardStatGraph, CardStatGraphRenderer), called members only.
 */
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws a chart's lines, their circles and the value texts. */
public class LineChartRenderer {
    protected LineDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    /** The x indices in view (all of them: no zoom). */
    protected int mMinX, mMaxX;
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void calcXBounds() {
        LineData data = mChart.getLineData();
        mMinX = 0;
        mMaxX = data == null ? 0 : Math.max(data.getXValCount() - 1, 0);
    }

    protected static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Each data set is drawn as straight segments between consecutive points, with circles on top.
     * MPAndroidChart can also draw cubic curves and filled areas, and it skips points outside the
     * view port. This stub does none of that.
     */
    public void drawData(Canvas c) {
        for (LineDataSet dataSet : mChart.getLineData().getDataSets()) {
            List<Entry> entries = dataSet.getYVals();
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            float[] pos = trans.generateTransformedValuesLine(entries, mAnimator.getPhaseX(), mAnimator.getPhaseY(), 0, entries.size());
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(dataSet.getColor());
            mRenderPaint.setStrokeWidth(dp(dataSet.getLineWidth()));
            for (int j = 0; j + 3 < pos.length; j += 2) {
                c.drawLine(pos[j], pos[j + 1], pos[j + 2], pos[j + 3], mRenderPaint);
            }
            if (!dataSet.isDrawCirclesEnabled()) {
                continue;
            }
            mRenderPaint.setStyle(Paint.Style.FILL);
            float radius = dp(dataSet.getCircleSize());
            for (int j = 0; j + 1 < pos.length; j += 2) {
                mRenderPaint.setColor(dataSet.getCircleColor(j / 2));
                c.drawCircle(pos[j], pos[j + 1], radius, mRenderPaint);
                if (dataSet.isDrawCircleHoleEnabled()) {
                    mRenderPaint.setColor(0xFFFFFFFF);
                    c.drawCircle(pos[j], pos[j + 1], radius / 2, mRenderPaint);
                }
            }
        }
    }

    protected void applyValueTextStyle(LineDataSet set) {
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(dp(set.getValueTextSize()));
    }

    /** Each value's text above its point. */
    public void drawValues(Canvas c) {
        for (LineDataSet dataSet : mChart.getLineData().getDataSets()) {
            if (!dataSet.isDrawValuesEnabled()) {
                continue;
            }
            applyValueTextStyle(dataSet);
            List<Entry> entries = dataSet.getYVals();
            float[] pos = mChart.getTransformer(dataSet.getAxisDependency())
                    .generateTransformedValuesLine(entries, mAnimator.getPhaseX(), mAnimator.getPhaseY(), 0, entries.size());
            for (int j = 0; j + 1 < pos.length; j += 2) {
                c.drawText(dataSet.getValueFormatter().getFormattedValue(entries.get(j / 2).getVal()),
                        pos[j], pos[j + 1] - dp(dataSet.getCircleSize()) * 1.75f, mValuePaint);
            }
        }
    }
}
