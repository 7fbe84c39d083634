/*
 * ViewPager whose page-change animation length can be scaled and whose swiping can be switched
 * off. At construction, reflection swaps ViewPager's private scroller for a
 * ScrollerCustomDuration, which multiplies each scroll duration by a factor. Touch handling checks
 * isScroll and notifies an optional listener while scrolling is on.
 */
package com.valralin.bxt.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.valralin.bxt.util.LogUtils;

import java.lang.reflect.Field;

public class BXTViewPager extends ViewPager {

  private ScrollerCustomDuration customScroller = null;
  private static final String TAG = LogUtils.makeLogTag(BXTViewPager.class);

  public void setOnPagerTouchListener(OnPagerTouchListener pagerTouchListener) {
    onPagerTouchListener = pagerTouchListener;
  }

  public interface OnPagerTouchListener {
    public void onDisabledPagerTouchListener();
  }

  protected OnPagerTouchListener onPagerTouchListener;
  /**
   * When false, the pager neither intercepts nor handles touches, but setCurrentItem still moves
   * between pages.
   */
  private boolean isScroll = true;

  public BXTViewPager(Context context) {
    super(context);

    postInitViewPager();
  }

  public BXTViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);

    postInitViewPager();
  }

  /**
   * The factor stays in effect for every later startScroll call until it is changed again.
   */
  public void setCurrentItemWithDurationFactor(int item, int factor) {
    setScrollDurationFactor(factor);
    setCurrentItem(item);
  }

  private void postInitViewPager() {
    try {
      Class<?> viewpager = ViewPager.class;
      // ViewPager's own static interpolator is reused so that only the duration changes. Any
      // reflection failure is swallowed, which leaves the default scroller in place and
      // customScroller null.
      Field scroller = viewpager.getDeclaredField("mScroller");
      scroller.setAccessible(true);
      Field interpolator = viewpager.getDeclaredField("sInterpolator");
      interpolator.setAccessible(true);
      customScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
      scroller.set(this, customScroller);
    } catch (Exception e) {
    }
  }

  public class ScrollerCustomDuration extends Scroller {

    private double scrollFactor = 1;

    public ScrollerCustomDuration(Context context) {
      super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
      super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean flywheel) {
      super(context, interpolator, flywheel);
    }

    public void setScrollDurationFactor(double scrollFactor) {
      this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      // For example, a 250 ms duration with factor 2 becomes 500 ms; the product is truncated to
      // an int.
      super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }

  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // The listener fires on each intercepted or handled event while scrolling is on, not only on
    // swipes.
    if (onPagerTouchListener != null && isScroll) {
      onPagerTouchListener.onDisabledPagerTouchListener();
    }
    // With scrolling off, returning false lets the touch pass to the children without paging.
    return isScroll ? super.onInterceptTouchEvent(event) : false;

  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (onPagerTouchListener != null && isScroll) {
      onPagerTouchListener.onDisabledPagerTouchListener();
    }
    return isScroll ? super.onTouchEvent(event) : false;
  }

  public void setScrollDurationFactor(double scrollFactor) {
    customScroller.setScrollDurationFactor(scrollFactor);
  }

  public void setScroll(boolean isScroll) {
    this.isScroll = isScroll;
  }

  public boolean isScroll() {
    return this.isScroll;
  }
}
