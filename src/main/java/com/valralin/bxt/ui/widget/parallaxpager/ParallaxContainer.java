/*
 * Turns a set of layout resources into the pages of a BXTViewPager that it creates inside itself,
 * and gives those pages a parallax effect. setupChildren must run first: it inflates the pages,
 * builds the pager and its adapter, and registers this container as the pager's page listener.
 * Each onPageScrolled then shifts the children of the page being left and the page arriving. Every
 * page event is then passed on to the listener given to setOnPageChangeListener.
 */
package com.valralin.bxt.ui.widget.parallaxpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valralin.bxt.ui.widget.BXTViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages inflated from layouts in a BXTViewPager. While the pager scrolls, the direct children of
 * the two pages in view move at different speeds: the first child (the background) moves with its
 * page, each later child PARALLAX_STEP faster. Page events are forwarded to the listener.
 */
public class ParallaxContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Extra shift per child index: child i is translated by i × 0.3 of the page's scroll distance,
     * so the background (i = 0) gets no shift of its own.
     */
    private static final float PARALLAX_STEP = 0.3f;

    private final List<View> pages = new ArrayList<View>();
    private BXTViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public ParallaxContainer(Context context) {
        super(context);
    }

    public ParallaxContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupChildren(LayoutInflater inflater, int... childIds) {
        pages.clear();
        for (int id : childIds) {
            pages.add(inflater.inflate(id, this, false));
        }
        // The pager is built once and reused, so calling setupChildren again swaps the pages and
        // adapter without adding a second pager.
        if (viewPager == null) {
            viewPager = new BXTViewPager(getContext());
            // A generated id lets the pager's state be saved and restored with the view hierarchy.
            viewPager.setId(View.generateViewId());
            addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // A page still attached from an earlier instantiateItem is not added again, since
                // a view can have only one parent and a second addView would throw.
                if (page.getParent() == null) {
                    container.addView(page);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // every page stays attached, so views of any page can be found from the container
        viewPager.setOffscreenPageLimit(Math.max(pages.size() - 1, 1));
        viewPager.setOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void moveChildren(int position, float pixels) {
        // position + 1 is past the end while the last page is shown, and a page whose root is not
        // a ViewGroup has no children to shift; both are skipped.
        if (position < 0 || position >= pages.size() || !(pages.get(position) instanceof ViewGroup)) {
            return;
        }
        ViewGroup page = (ViewGroup) pages.get(position);
        for (int i = 0; i < page.getChildCount(); i++) {
            page.getChildAt(i).setTranslationX(pixels * PARALLAX_STEP * i);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example with a 1000 px wide pager scrolled 400 px from page 2 towards page 3: page 2's
        // child 2 gets −400 × 0.6 = −240 px and runs ahead of its page, while page 3 still sits
        // 600 px to the right and its child 2 gets +360 px, trailing behind; as the scroll
        // completes, both shifts shrink to 0.
        int width = viewPager.getWidth();
        moveChildren(position, -positionOffsetPixels);
        // When the pager rests exactly on a page the offset is 0, so the following page's children
        // are set back to no shift instead of a full page width.
        moveChildren(position + 1, positionOffset == 0 ? 0 : width - positionOffsetPixels);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
