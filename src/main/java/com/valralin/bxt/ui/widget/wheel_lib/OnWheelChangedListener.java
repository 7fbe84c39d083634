package com.valralin.bxt.ui.widget.wheel_lib;

/**
 * Told when the wheel's current item changes, with the old and the new index.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
