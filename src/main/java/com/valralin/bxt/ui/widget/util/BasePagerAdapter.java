/*
 * Page change listener that remembers the last scrolled position and passes it to the overridable
 * onIdlePageSelected hook whenever the scroll state is idle.
 */
package com.valralin.bxt.ui.widget.util;

import android.support.v4.view.ViewPager;

import com.valralin.bxt.util.LogUtils;

/**
 * Page change listener that reports the current page once scrolling is idle.
 */
public abstract class BasePagerAdapter implements ViewPager.OnPageChangeListener  {
    private static final String TAG = LogUtils.makeLogTag(BasePagerAdapter.class);

    private int position = 0;
    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so onPageScrolled calls made before any drag
     * already fire the hook; the hook can run several times for one page.
     */
    private int state = 0;

    @Override
    public void onPageScrollStateChanged(int state) {
        this.state = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onIdlePageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onIdlePageSelected(position);
        }
    }


    @Override
    public void onPageSelected(int position) {

    }

    public void onIdlePageSelected(int position) {
    }
}
