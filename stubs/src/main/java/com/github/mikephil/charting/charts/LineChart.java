/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: a plain
 * version written from the app's callers (CardStatGraph, CardStatGraphRenderer), called members only.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A line chart view: keeps the data it is given and draws it plainly (x labels and axis line,
 * limit lines, the lines with their circles and value texts). No touch, zoom or animation.
 */
public class LineChart extends View implements LineDataProvider {
    protected LineChartRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    private LineData mData;
    private XAxis mXAxis;
    private YAxis mAxisLeft, mAxisRight;
    private Legend mLegend;
    private Transformer mLeftAxisTransformer, mRightAxisTransformer;
    private String mDescription = "Description";
    private String mNoDataTextDescription;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mLegend = new Legend();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    /**
     * Fixed at 100, the library's default, but the library lets setMaxVisibleValueCount change it
     * and this stub has no such setter.
     */
    @Override
    public int getMaxVisibleCount() {
        return 100;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    // This plain chart has no touch, drag, scale, highlight or grid background: the switches for
    // them have nothing to turn off.
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // With no data the library draws its no-data text and then the description below it; this
        // stub draws only the description, and nothing when that is empty.
        if (mData == null || mData.getXValCount() == 0) {
            if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
                mLabelPaint.setColor(0xFF000000);
                mLabelPaint.setTextSize(12 * density);
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f, mLabelPaint);
            }
            return;
        }
        mLabelPaint.setTypeface(mXAxis.getTypeface());
        mLabelPaint.setTextSize(mXAxis.getTextSize() * density);
        mLabelPaint.setColor(mXAxis.getTextColor());
        float labelHeight = mLabelPaint.getFontSpacing();
        boolean labelsAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float pad = 8 * density;
        float top = pad * 2 + (labelsAtBottom ? 0 : labelHeight);
        float bottom = getHeight() - pad - (labelsAtBottom ? labelHeight : 0);
        mViewPortHandler.setContent(pad, top, getWidth() - pad, bottom);

        float xMax = mData.getXValCount() - 1;
        float dataMin = mData.getYMin(), dataMax = mData.getYMax();
        float leftMin = mAxisLeft.getAxisMin(dataMin), leftMax = mAxisLeft.getAxisMax(dataMax);
        float rightMin = mAxisRight.getAxisMin(dataMin), rightMax = mAxisRight.getAxisMax(dataMax);
        mLeftAxisTransformer.prepareMatrixValuePx(0, xMax, leftMax - leftMin, leftMin);
        mRightAxisTransformer.prepareMatrixValuePx(0, xMax, rightMax - rightMin, rightMin);

        for (LimitLine line : mXAxis.getLimitLines()) {
            mLinePaint.setColor(line.getLineColor());
            mLinePaint.setStrokeWidth(line.getLineWidth() * density);
            float x = mLeftAxisTransformer.pixelX(line.getLimit());
            canvas.drawLine(x, top, x, bottom, mLinePaint);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            mLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth() * density);
            float y = labelsAtBottom ? bottom : top;
            canvas.drawLine(pad, y, getWidth() - pad, y, mLinePaint);
        }
        float labelY = labelsAtBottom ? bottom + labelHeight : top - pad / 2;
        // Every x label is drawn; the library skips labels to keep getSpaceBetweenLabels apart,
        // which this stub ignores.
        for (int i = 0; i < mData.getXValCount(); i++) {
            canvas.drawText(mData.getXVals().get(i), mLeftAxisTransformer.pixelX(i), labelY, mLabelPaint);
        }

        // Y axis labels, grid lines, limit line labels and the legend are never drawn here, even
        // when enabled, unlike the library.
        mRenderer.calcXBounds();
        mRenderer.drawData(canvas);
        mRenderer.drawValues(canvas);

        if (mDescription != null && mDescription.length() > 0) {
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - pad, getHeight() - pad, mLabelPaint);
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
