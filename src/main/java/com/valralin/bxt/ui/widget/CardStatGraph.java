/*
 * Line chart of scores keyed by label, set up in a non-interactive style with a custom renderer.
 * showGraph turns the map into one data set and marks the last point and any min or max point.
 * setGraphInnerLayout fits the left axis around the score range. The x labels are padded with an
 * empty slot at each end, so the points sit at indexes 1..n.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.util.CardStatGraphRenderer;
import com.valralin.bxt.ui.widget.util.CustomTypeface;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardStatGraph extends LineChart {

  private static final String TAG = LogUtils.makeLogTag(CardStatGraph.class);

  public CardStatGraph(Context context) {
    super(context);

    initGraph();
  }

  public CardStatGraph(Context context, AttributeSet attrs) {
    super(context, attrs);

    initGraph();
  }

  public CardStatGraph(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initGraph();
  }

  @Override
  protected void init() {
    super.init();

    // This replaces the default renderer that super.init() sets up, so drawing goes through
    // CardStatGraphRenderer.
    mRenderer = new CardStatGraphRenderer(this, mAnimator, mViewPortHandler);
  }

  private void initGraph(){
    setDescription("");
    setNoDataTextDescription("");
    setHighlightEnabled(false);
    setTouchEnabled(false);
    setDragEnabled(false);
    setScaleEnabled(false);
    setDrawGridBackground(false);
    setHighlightPerDragEnabled(false);
    setBackgroundColor(Color.TRANSPARENT);
  }

  public void showGraph(Map<String,Integer> resultMap) {
    // Limit lines and axis bounds from a previous call are cleared so that repeated calls don't
    // accumulate lines.
    getXAxis().removeAllLimitLines();
    getAxisLeft().resetAxisMaxValue();
    getAxisLeft().resetAxisMinValue();

    List<String> xValues = new ArrayList<String>();
    List<Entry> yValues = new ArrayList<Entry>();
    int[] colorList = new int[resultMap.size()];
    Integer max = null;
    Integer min = null;

    // Label order, and therefore which point counts as last, follows the map's key iteration
    // order.
    Object[] keySet = resultMap.keySet().toArray();

    for (Object e : keySet) {
      xValues.add((String) e);
      int score = resultMap.get((String) e);
      max = max == null ? score : (max >= score ? max : score);
      min = min == null ? score : (min <= score ? min : score);
    }

    // The map must not be empty: otherwise min and max stay null, and they are unboxed when passed
    // to setGraphInnerLayout.
    for (int i = 0; i < resultMap.size(); i++) {
      float score = resultMap.get(xValues.get(i));

      if (i == resultMap.size() - 1) {
        colorList[i] = getResources().getColor(R.color.card_graph_point_max);
        yValues.add(new Entry(score, i + 1, "last"));
      } else {
        colorList[i] = getResources().getColor(R.color.card_graph_point);
        // Tags are stored as each entry's data. For example, scores 60, 80, 70 give the tags
        // minormax, minormax, last.
        yValues.add(new Entry(score, i + 1, min == score || max == score ? "minormax" : null));
      }
    }
    setGraphInnerLayout(yValues, min, max);

    LineDataSet lineDataSet = new LineDataSet(yValues, "");
    lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    lineDataSet.setColor(getResources().getColor(R.color.card_graph_line));
    lineDataSet.setCircleColors(colorList);
    lineDataSet.setCircleSize(3f);
    lineDataSet.setDrawCircleHole(false);
    lineDataSet.setValueTextColor(getResources().getColor(R.color.card_graph_point));
    lineDataSet.setValueTextSize(9f);
    lineDataSet.setLineWidth(2f);
    lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
              // Each label rounds the value and appends a suffix string resource; for example,
              // 72.6 becomes "73" followed by the suffix.
              return Math.round(value) + getContext().getString(R.string.card_graph_point);
            }
          });

    List<LineDataSet> data = new ArrayList<LineDataSet>();
    data.add(lineDataSet);

    // Empty labels at both ends make n+2 x slots, matching entries placed at i + 1, so no point
    // sits on an edge.
    xValues.add(0, "");
    xValues.add("");
    setData(new LineData(xValues, data));
  }

  private void setGraphInnerLayout(List<Entry> yValues, int min, int max) {
    Legend legend = getLegend();
    legend.setEnabled(false);

    // These lines use integer division. With min 60 and max 80, count is 20 and 5 / 20 is 0, so
    // the axis spans 50 to 90. With equal scores of 70, count is 5, so the axis spans 59 to 81.
    int count = max == min ? 5 : max - min;

    YAxis yAxisLeft = getAxisLeft();
    yAxisLeft.setAxisMaxValue(max + 5 / count + 10);
    yAxisLeft.setAxisMinValue(min - 5 / count - 10);
    yAxisLeft.setStartAtZero(false);
    yAxisLeft.setEnabled(false);

    YAxis yAxisRight = getAxisRight();
    yAxisRight.setEnabled(false);

    XAxis xAxis = getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setTypeface(CustomTypeface.get(getContext(), "fonts/NanumBarunGothic.otf"));
    xAxis.setTextSize(10f);
    xAxis.setTextColor(getResources().getColor(R.color.card_graph_text));
    xAxis.setDrawGridLines(false);
    xAxis.setDrawAxisLine(true);
    xAxis.setAxisLineColor(0xff37474f);
    xAxis.setAxisLineWidth(1f);
    xAxis.setSpaceBetweenLabels(1);
    xAxis.setAvoidFirstLastClipping(false);

    // A faint vertical line is drawn at each point's x index.
    for (int i = 0; i < yValues.size(); i++) {
      LimitLine l1 = new LimitLine(yValues.get(i).getXIndex(), "");
      l1.setLineColor(0xffe7e7e7);
      l1.setLineWidth(1f);
      xAxis.addLimitLine(l1);
    }
  }
}
