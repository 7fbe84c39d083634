/*
 * Joins the adapter, header and tutorial callbacks into one contract for the calendar screen,
 * adding the month-image update.
 */
package com.valralin.bxt.ui.sidemenu.calendar;

import android.view.View;

import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.ui.widget.calendar.CalendarHeaderView;

public interface CalendarListView extends CalendarAdapterListener, CalendarHeaderView.CalendarHeaderListener, CalendarTutorialListener {

    @Override
    void showDailyDatePopupMenu(View parent, DailyDate dailyDate);

    void updateMonthImage(String url);
}
