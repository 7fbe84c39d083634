/*
 * Action bar with a title and a menu button whose image comes from the resource id passed to the
 * constructor.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.bxt.R;

public class ABMenu extends ABBase {

  private TextView cardNameTextView;

  @Override
  public int getActionBarLayout() {
    return R.layout.cv_actionbar_menu;
  }

  public ABMenu(Context context, int resId) {
    super(context);

    // Looking the view up here works because the base constructor has already inflated
    // actionBarView.
    cardNameTextView = (TextView) actionBarView.findViewById(R.id.cv_title_textview);

    ((ImageView) actionBarView.findViewById(R.id.cv_menu_btn)).setImageResource(resId);
  }

  @Override
  public void setTitle(String name) {
    cardNameTextView.setText(name);
  }
}
