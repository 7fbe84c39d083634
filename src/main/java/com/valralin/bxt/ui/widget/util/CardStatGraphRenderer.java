/*
 * Line chart renderer that replaces the library's value-label drawing so that only entries whose
 * data field holds a String get a label. For each data set with values enabled, it turns the
 * entries in the visible x range into screen points. It skips points outside the viewport and
 * draws each formatted value a little above its point. The paint color changes when the data is
 * "last".
 */
package com.valralin.bxt.ui.widget.util;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.valralin.bxt.util.LogUtils;

import java.util.List;

public class CardStatGraphRenderer extends LineChartRenderer {
    private static final String TAG = LogUtils.makeLogTag(CardStatGraphRenderer.class);

    public CardStatGraphRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas c) {

        // if values are drawn
        if (mChart.getLineData().getYValCount() < mChart.getMaxVisibleCount()
                * mViewPortHandler.getScaleX()) {

            // Reached only when the chart has fewer y values than its max visible count times the
            // horizontal zoom; for example, a count of 100 at scale 1 allows at most 99 values.
            List<LineDataSet> dataSets = mChart.getLineData().getDataSets();

            for (int i = 0; i < dataSets.size(); i++) {

                LineDataSet dataSet = dataSets.get(i);

                if (!dataSet.isDrawValuesEnabled())
                    continue;

                // apply the text-styling defined by the DataSet
                applyValueTextStyle(dataSet);

                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

                // How far the label sits above the point: a circle size of 4 gives 7 pixels, and
                // integer division halves that to 3 when circles are off.
                int valOffset = (int)(dataSet.getCircleSize() * 1.75f);

                if (!dataSet.isDrawCirclesEnabled())
                    valOffset = valOffset / 2;

                List<Entry> entries = dataSet.getYVals();

                Entry entryFrom = dataSet.getEntryForXIndex(mMinX);
                Entry entryTo = dataSet.getEntryForXIndex(mMaxX);

                // Entry index range for the visible x range, clamped to the list; maxx is
                // exclusive, so visible entries 3 to 7 give minx 3 and maxx 8.
                int minx = Math.max(dataSet.getEntryPosition(entryFrom), 0);
                int maxx = Math.min(dataSet.getEntryPosition(entryTo) + 1, entries.size());

                float[] positions = trans.generateTransformedValuesLine(entries, mAnimator.getPhaseX(),
                        mAnimator.getPhaseY(), minx, maxx);

                // positions holds x,y pairs, so pair j maps back to entry j/2 + minx.
                for (int j = 0; j < positions.length; j += 2) {

                    float x = positions[j];
                    float y = positions[j + 1];

                    // Points come in x order, so the first point past the right edge ends the
                    // loop; points left of the view or outside it vertically are only skipped.
                    if (!mViewPortHandler.isInBoundsRight(x))
                        break;

                    if (!mViewPortHandler.isInBoundsLeft(x)
                            || !mViewPortHandler.isInBoundsY(y))
                        continue;

                    float val = entries.get(j / 2 + minx).getVal();
                    String data = (String)entries.get(j / 2 + minx).getData();

                    // Entries with null data get no label, so the data field decides which points
                    // are annotated.
                    if(data != null) {
                        if ("last".equals(data))
                            mValuePaint.setColor(0xFFF05722);

                        c.drawText(dataSet.getValueFormatter().getFormattedValue(val),
                                x,
                                y - valOffset,
                                mValuePaint);
                    }
                }
            }
        }
    }
}
