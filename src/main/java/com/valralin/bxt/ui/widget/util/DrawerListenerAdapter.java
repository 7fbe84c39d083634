package com.valralin.bxt.ui.widget.util;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * A DrawerLayout.DrawerListener that does nothing, for listeners that need only some callbacks.
 */
public class DrawerListenerAdapter implements DrawerLayout.DrawerListener {

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
