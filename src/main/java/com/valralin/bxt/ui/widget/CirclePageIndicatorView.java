/*
 * Draws one dot per page of a bound ViewPager and slides a filled dot along with it. setViewPager
 * must come first: it makes this view the pager's page listener, so scroll and select events
 * update mCurrentPage and mPageOffset, redraw, and are passed on to the listener given here.
 * onMeasure and onDraw both put dot centers four radii apart, so the measured width fits the drawn
 * row.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.ui.widget.util.PageIndicator;

/**
 * A row of dots, one per page of the bound ViewPager; the dot of the current page is filled and
 * follows the pager while it scrolls. Page events are forwarded to the listener set with
 * setOnPageChangeListener.
 */
public class CirclePageIndicatorView extends View implements PageIndicator {
    private static final String TAG = LogUtils.makeLogTag(CirclePageIndicatorView.class);

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: 3 dp times the display density, e.g. 6 px at density 2.
     */
    private final float radius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicatorView(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(0x66FFFFFF);
        fillPaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing; a pager without an adapter is refused because
        // the dot count comes from it.
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // Replaces the pager's own listener, so other code has to listen through
        // setOnPageChangeListener.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count may have changed, so the width is measured again, not just redrawn.
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the view and positionOffset the fraction scrolled
        // toward the next one, so the filled dot slides between the two.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Each dot is two radii wide with a two-radius gap between dots, plus one pixel; 3 pages
        // at radius 6 px give 36 + 24 + 1 = 61 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2 + Math.max(count - 1, 0) * radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Nothing is drawn with no bound pager or no pages.
        if (count == 0) {
            return;
        }
        float step = radius * 4;
        float total = (count - 1) * step;
        // Centers the row: width 61 and radius 6 give step 24, total 48 and centers at 6.5, 30.5
        // and 54.5.
        float left = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, pagePaint);
        }
        // At page 0 with offset 0.5 the filled dot sits at 6.5 + 12 = 18.5, halfway to the second
        // dot.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, radius, fillPaint);
    }
}
