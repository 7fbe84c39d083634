package com.valralin.bxt.ui.widget.wheel_lib;

/**
 * Told when an item of the wheel is tapped, with the tapped item's index.
 */
public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
