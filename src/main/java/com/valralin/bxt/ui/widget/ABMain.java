/*
 * Main action bar that holds an icon page indicator bound to a ViewPager. initLayout turns the
 * indicator on. Icon taps reach this class through onIconListener, which passes the index on to an
 * optional OnIconClickListener.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.valralin.bxt.R;
import com.valralin.bxt.util.LogUtils;

public class ABMain extends ABBase implements IconPageIndicatorView.OnIconListener {

  @Override
  public int getActionBarLayout() {
    return R.layout.cv_actionbar_main;
  }

  private static final String TAG = LogUtils.makeLogTag(ABMain.class);

  public void setOnIconClickListener(OnIconClickListener iconClickListener) {
    onIconClickListener = iconClickListener;
  }

  public interface OnIconClickListener {

    void onIconClickListener(int index);

  }

  protected OnIconClickListener onIconClickListener;
  private IconPageIndicatorView iconIndicator;

  public ABMain(Context context) {
    super(context);
  }

  public void initLayout() {
    super.initLayout();

    iconIndicator = (IconPageIndicatorView) actionBarView.findViewById(R.id.cv_indicator);

    // The icon listener and indicator clicks are on from the start; disableIconIndicator turns
    // both off again.
    enableIconIndicator();

  }

  /**
   * This bar has no title view, so the name is ignored.
   */
  public void setTitle(String name) {
    // nothing
  }

  /**
   * Registering this class is what makes onIconListener fire; disableGingerTalk clears it again.
   */
  public void enableGingerTalk() {
    iconIndicator.setOnIconListener(this);
  }

  public void disableGingerTalk() {
    iconIndicator.setOnIconListener(null);
  }

  public void enableIconIndicator() {
    enableGingerTalk();
    iconIndicator.enableIndicatorClick();
  }

  public void disableIconIndicator() {
    disableGingerTalk();
    iconIndicator.disableIndicatorClick();
  }

  /**
   * These calls delegate to iconIndicator, which initLayout has already set by the time the
   * constructor returns.
   */
  public void setViewPager(ViewPager viewPager) {
    iconIndicator.setViewPager(viewPager);
  }

  public void notifyActionBarDataSetChange() {
    iconIndicator.notifyDataSetChanged();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
    iconIndicator.setOnPageChangeListener(pageChangeListener);
  }

  @Override
  public void onIconListener(int position) {
    // Taps that arrive before a listener is set, or after it is set to null, are dropped.
    if (onIconClickListener != null) {
      onIconClickListener.onIconClickListener(position);
    }
  }
}
