package com.valralin.bxt.ui.sidemenu.calendar.message;

/**
 * Implemented by the message screen to receive the selected count after each row tap.
 */
public interface CalendarMessageListener {
    void onClickItemChild(int count);
}
