/*
 * Builds the data behind a paged month date picker: getMonths lists each month from a first month
 * through a last one, and getDateViews turns one month into a fixed grid of day cells. Padding
 * cells before the first day and after the last day carry day -1. In the current month, days after
 * today are marked out of range. Both methods catch their own exceptions and return whatever list
 * they had built so far.
 */
package com.valralin.bxt.ui.widget.calendar.datepicker;

import android.annotation.SuppressLint;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.CalendarDatePickerItem;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BXTCalendarDelegate {
    private static final String TAG = LogUtils.makeLogTag(BXTCalendarDelegate.class);

    /**
     * Six rows of seven cells, enough for any month whatever weekday it starts on.
     */
    private static final int MAX_DAY_OF_MONTH = 42;

    /**
     * Null bounds throw and are caught at once, so the result is then empty; otherwise offsets 0,
     * 1, 2 and so on are applied to firstMonth until the result equals lastMonth, which is
     * included.
     */
    public List<String> getMonths(String firstMonth, String lastMonth) {
        List<String> datePickerMonths = new ArrayList<>();

        try {
            if (firstMonth == null || lastMonth == null) {
                throw new BXTException(400);
            }

            int idx = 0;
            while (true) {
                String month = DateUtil.incMonth(firstMonth, idx);
                datePickerMonths.add(month);

                if (month.equals(lastMonth)) {
                    break;
                }
                idx++;
            }
        } catch (Exception ignored) {
        }

        return datePickerMonths;
    }

    @SuppressLint("SimpleDateFormat")
    public List<CalendarDatePickerItem> getDateViews(String month) {
        List<CalendarDatePickerItem> monthItems = new ArrayList<>(MAX_DAY_OF_MONTH);

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

            Calendar mCal = new GregorianCalendar();
            mCal.setTime(simpleDateFormat.parse(month + "01"));

            // Calendar counts Sunday as 1, so startIdx is the 1-based grid cell of day 1; a month
            // starting on Wednesday has startIdx 4, so cells 1 to 3 are padding and cell 4 holds
            // day 1.
            int startIdx = mCal.get(GregorianCalendar.DAY_OF_WEEK);
            int daysInMonth = mCal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

            String today = DateUtil.getCurrentYMD();

            for (int idx = 1; idx <= MAX_DAY_OF_MONTH; idx++) {
                int count = idx - startIdx + 1;

                // add date entry
                if (idx >= startIdx && count <= daysInMonth) {
                    // Only in the current month: today's day is read from characters 6 to 8 of
                    // today's yyyyMMdd string, so with today the 15th, days 16 onward are out of
                    // range.
                    if (today.startsWith(month) && count > Integer.valueOf(today.substring(6, 8))) {
                        monthItems.add(new CalendarDatePickerItem(CalendarDatePickerItem.DateViewType.OUT_DATE, count));
                    } else {
                        monthItems.add(new CalendarDatePickerItem(CalendarDatePickerItem.DateViewType.ENABLE_DATE, count));
                    }


                } else { // add empty entry
                    monthItems.add(new CalendarDatePickerItem(CalendarDatePickerItem.DateViewType.OUT_DATE, -1));
                }
            }
        } catch (Exception e) {
            // On a parse failure the list is returned as built so far, possibly empty.
            LogUtils.LOGI(TAG, "exception get Date : ", e);
        }



        return monthItems;
    }
}
