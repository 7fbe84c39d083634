/*
 * Callback fired when the detail-screen tutorial finishes.
 */
package com.valralin.bxt.ui.sidemenu.calendar;

public interface CalendarTutorialListener {
    public void onTutorialFinish();
}
