/*
 * Draws a two-icon indicator (home and report) for a BXTViewPager and keeps the selected icon in
 * step with the pager's page. setViewPager() registers this view as the pager's page change
 * listener and builds the icons via notifyDataSetChanged(). Page events are then forwarded to an
 * optional listener set through setOnPageChangeListener(). Each icon view is tagged with its
 * Integer index and each badge with "noti_" plus the index, and setCurrentItemWithDurationFactor()
 * finds them by these tags to swap on/off images and badge visibility. A tap on an icon notifies
 * the OnIconListener and moves the pager, unless clicks are disabled.
 */
package com.valralin.bxt.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.util.IconPagerAdapter;
import com.valralin.bxt.ui.widget.util.PageIndicator;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NotificationUtil;

public class IconPageIndicatorView extends LinearLayout implements PageIndicator, View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(IconPageIndicatorView.class);

    /**
     * These are the indexes of the two icons. They double as the Integer tags on the icon views
     * and as the page numbers passed to the pager.
     */
    private static final int LAYOUT_HOME = 0;
    private static final int LAYOUT_REPORT = 1;

    /**
     * Holds the two inflated icon layouts; its child count sets how many indexes the selection
     * loop visits.
     */
    private final RelativeLayout mIconsLayout;
    private ViewPager.OnPageChangeListener mListener;
    private BXTViewPager mViewPager;

    /**
     * Holds the last page asked for; notifyDataSetChanged() reapplies it after rebuilding the
     * icons.
     */
    private int mSelectedIndex;
    private Runnable mIconSelector;
    private boolean isClickable;
    protected OnIconListener onIconListener;

    public void setOnIconListener(OnIconListener listener) {
        this.onIconListener = listener;
    }

    public interface OnIconListener {
        public void onIconListener (int selectedPageIndex);
    }

    public IconPageIndicatorView(Context context) {
        this(context, null);
    }

    public IconPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        // Clicks start enabled; disableIndicatorClick() makes onClick return before anything else
        // happens.
        isClickable = true;
        mIconsLayout = new RelativeLayout(context);
        addView(mIconsLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }


    private void animateToIcon(final int position) {
        if (mIconSelector != null) {
            removeCallbacks(mIconSelector);
        }
        post(mIconSelector);
    }

    public void enableIndicatorClick() {
        isClickable = true;
    }

    public void disableIndicatorClick() {
        isClickable = false;
    }

    @Override
    public void onClick(final View view) {
        if (!isClickable) {
            return;
        }

        if (onIconListener != null) {
            // The tag is the Integer index set in getIconLayout(), so only the icon views can be
            // click sources here.
            onIconListener.onIconListener((Integer) view.getTag());
        }
        // A tap passes a duration factor of 3, where setCurrentItem() passes 1.
        setCurrentItemWithDurationFactor((Integer) view.getTag(), 3);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIconSelector != null) {
            post(mIconSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Pending selector runs are dropped when the view leaves the window and posted again on
        // attach.
        super.onDetachedFromWindow();
        if (mIconSelector != null) {
            removeCallbacks(mIconSelector);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Keeps the icons in sync when the user swipes; this sets the pager to the page it already
        // shows.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(final ViewPager view) {
        // Rebinding the same pager does nothing. A different pager first clears the old pager's
        // listener, and the adapter check comes after that, so a pager without an adapter throws
        // with the old pager already detached.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // The pager must be a BXTViewPager, which provides the duration-factor scrolling; any
        // other ViewPager fails this cast.
        mViewPager = (BXTViewPager) view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        mIconsLayout.removeAllViews();
        // The adapter must be an IconPagerAdapter; it supplies the on and off image ids for each
        // index.
        final IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        final int count = adapter.getCount();

        // Exactly two icon layouts are built whatever the adapter count, home first and then
        // report.
        RelativeLayout homeIconLayout = getIconLayout(adapter, LAYOUT_HOME);
        mIconsLayout.addView(homeIconLayout);

        RelativeLayout rptIconLayout = getIconLayout(adapter, LAYOUT_REPORT);
        mIconsLayout.addView(rptIconLayout);

        // A saved index above count becomes count - 1 before being reapplied; an index of 5 with 3
        // pages becomes 2.
        if (mSelectedIndex > count) {
            mSelectedIndex = count - 1;
        }
        setCurrentItem(mSelectedIndex);
        requestLayout();
    }

    @SuppressLint("InflateParams")
    private RelativeLayout getIconLayout(IconPagerAdapter adapter, int index) {
        Activity activity = (Activity) getContext();

        RelativeLayout iconLayout = (RelativeLayout) activity.getLayoutInflater().inflate(
                R.layout.cv_inc_main_icon, null);

        final ImageView iconView = (ImageView) iconLayout.findViewById(R.id.cv_inc_icon);
        // Every icon starts with the on image for index 1. The setCurrentItem() call at the end of
        // notifyDataSetChanged() replaces it with the right on or off image.
        iconView.setImageResource(adapter.getOnIconResId(1));
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setOnClickListener(this);
        iconView.setTag(index);

        ImageView notiIconView = (ImageView) iconLayout.findViewById(R.id.cv_inc_noti_icon);
        // The String tag "noti_0" or "noti_1" lets the selection loop find the badge without
        // clashing with the icon's Integer tag.
        notiIconView.setTag("noti_" + index);

        RelativeLayout.LayoutParams lp;
        RelativeLayout.LayoutParams rlp;

        // The home icon is centred and its badge is aligned to the icon's right and bottom edges
        // but hidden. The report icon sits at the parent's right edge, and its badge shows only
        // when NotificationUtil reports a pending report notification.
        if(index == LAYOUT_HOME) {
            lp = new RelativeLayout.LayoutParams(
                    (int) getContext().getResources().getDimension(R.dimen.w_actionbar_homeicon),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            // The margin params are wrapped in RelativeLayout params, so the badge keeps its
            // margins while gaining alignment rules.
            ViewGroup.MarginLayoutParams msp = new ViewGroup.MarginLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            msp.setMargins(0, 0,
                    (int) getContext().getResources().
                        getDimension(R.dimen.mar_r_actionbar_homeicon),
                    (int) getContext().getResources().
                        getDimension(R.dimen.mar_t_actionbar_icon));
            rlp = new RelativeLayout.LayoutParams(msp);
            rlp.addRule(RelativeLayout.ALIGN_RIGHT, iconView.getId());
            rlp.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
            notiIconView.setVisibility(View.GONE);
        }
        else {
            lp = new RelativeLayout.LayoutParams(
                    (int) getContext().getResources().getDimension(R.dimen.w_actionbar_reporticon),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ViewGroup.MarginLayoutParams msp = new ViewGroup.MarginLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            msp.setMargins(
                    (int) getContext().getResources().
                        getDimension(R.dimen.mar_l_actionbar_homeicon), 0, 0,
                    (int) getContext().getResources().
                        getDimension(R.dimen.mar_t_actionbar_icon));
            rlp = new RelativeLayout.LayoutParams(msp);
            rlp.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
            notiIconView.setVisibility(NotificationUtil.checkReportNotification(getContext()) ?
                    View.VISIBLE : View.GONE);
        }
        notiIconView.setLayoutParams(rlp);
        iconLayout.setLayoutParams(lp);
        return iconLayout;
    }

    @Override
    public void setViewPager(final ViewPager view, final int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(final int item) {
        setCurrentItemWithDurationFactor(item, 1);
    }

    public void setCurrentItemWithDurationFactor(final int item, final int factor) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedIndex = item;
        mViewPager.setCurrentItemWithDurationFactor(item, factor);

        // Indexes 0 to childCount - 1 are looked up by tag, so they must match the tags set in
        // getIconLayout(); with the two layouts built, that means 0 and 1.
        int tabCount = mIconsLayout.getChildCount();
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        for (int i = 0; i < tabCount; i++) {
            ImageView iconView = (ImageView) mIconsLayout.findViewWithTag(i);
            ImageView notiIconView = (ImageView) mIconsLayout.findViewWithTag("noti_" + i);
            boolean isSelected = i == item;
            iconView.setSelected(isSelected);
            // The selected icon shows its on image with its badge INVISIBLE. Other icons show the
            // off image, and only the report badge can become VISIBLE, when a report notification
            // is pending.
            if (isSelected) {
                animateToIcon(item);
                iconView.setImageResource(adapter.getOnIconResId(i));
                notiIconView.setVisibility(View.INVISIBLE);
            } else {
                if(i == LAYOUT_REPORT && NotificationUtil.checkReportNotification(getContext())) {
                    notiIconView.setVisibility(View.VISIBLE);
                }
                else {
                    notiIconView.setVisibility(View.GONE);
                }
                iconView.setImageResource(adapter.getOffIconResId(i));
            }
        }
    }

    @Override
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        // This listener gets each page event after this view has handled it, because this view is
        // the one registered on the pager.
        mListener = listener;
    }

}
