package com.valralin.bxt.ui.widget.util;

/**
 * Interface for pager adapters with icons
 */
public interface IconPagerAdapter {

    // pager page count
    int getCount();

    // pager sidemenu icon resource id
    int getOnIconResId(int index);

    // pager sidemenu icon resource id
    int getOffIconResId(int index);

    void setSideMenuNotification();

}
