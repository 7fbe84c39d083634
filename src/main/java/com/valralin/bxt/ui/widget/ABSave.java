/*
 * Action bar with a title, inflated from the save layout. initLayout finds the title view that
 * setTitle fills.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.valralin.bxt.R;

public class ABSave extends ABBase {

  private TextView cardNameTextView;

  @Override
  public int getActionBarLayout() {
    return R.layout.cv_actionbar_save;
  }

  public ABSave(Context context) {
    super(context);

  }

  @Override
  public void initLayout() {
    super.initLayout();

    cardNameTextView = (TextView) actionBarView.findViewById(R.id.cv_title_textview);
  }

  @Override
  public void setTitle(String name) {
    cardNameTextView.setText(name);
  }

}
