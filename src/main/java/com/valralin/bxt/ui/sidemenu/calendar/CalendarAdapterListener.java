/*
 * Callbacks from CalendarAdapter: card clicks, question answers with the chosen yes or no, and
 * whether the list has become empty.
 */
package com.valralin.bxt.ui.sidemenu.calendar;

import android.view.View;

import com.valralin.bxt.model.DailyDate;

public interface CalendarAdapterListener {
    void openCalendarDetail(DailyDate dailyDate, int requestCode);
    void openCalendarMessage(DailyDate dailyDate);
    void showDailyDatePopupMenu(View view, DailyDate dailyDate);
    void onQuestionDailyDateClick(View view, DailyDate dailyDate, boolean check);
    void updateEmptyMonth(boolean isEmptyMonth);
}
