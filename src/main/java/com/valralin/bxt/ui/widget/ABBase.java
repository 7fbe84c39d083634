/*
 * Base for action bars. The constructor inflates the layout named by getActionBarLayout into this
 * LinearLayout, and subclasses extend initLayout and implement setTitle.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public abstract class ABBase extends LinearLayout {

  public abstract int getActionBarLayout();

  public abstract void setTitle(String name);

  protected View actionBarView;

  /**
   * Called from the constructor. Overrides must call this first because it sets actionBarView.
   */
  public void initLayout() {

    actionBarView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
      .inflate(getActionBarLayout(), null, false);

    addView(actionBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public ABBase(Context context) {
    super(context);
    // This runs before subclass field initializers, so a field that a subclass sets in initLayout
    // must have no initializer, or the initializer would overwrite it.
    initLayout();
  }

}
