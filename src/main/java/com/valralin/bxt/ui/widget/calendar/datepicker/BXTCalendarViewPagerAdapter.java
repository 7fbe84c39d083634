/*
 * Pages through a range of months, with one seven-column grid per month, and keeps at most one
 * picked date across all of them. setMonths must run first: it asks the delegate for the month
 * list and each month's cells, and keeps one month adapter per month that outlives its page. When
 * a page is created, that month's disabled dates are fetched in the background, and the adapter is
 * updated when the fetch ends. Taps come back through onDateClick, which clears the earlier
 * selection and tells the pager listener whether a date is now picked.
 */
package com.valralin.bxt.ui.widget.calendar.datepicker;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.CalendarDatePickerItem;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BXTCalendarViewPagerAdapter extends PagerAdapter implements
        BXTCalendarMonthAdapter.BXTCalendarMonthListener {

    private static final String TAG = LogUtils.makeLogTag(BXTCalendarViewPagerAdapter.class);

    private Context context;

    private BXTCalendarDelegate calendarDelegate;
    /**
     * Keyed by month string; the adapters hold selection and disabled state, so a page that is
     * destroyed and recreated keeps it.
     */
    private Map<String, BXTCalendarMonthAdapter> monthAdapters;

    private List<String> months;
    /**
     * Month string followed by a two-digit day, or null when nothing is picked.
     */
    private String lastSelectedDate;

    private BXTCalendarPagerListener listener;

    public interface BXTCalendarPagerListener {
        void onChangeSelectedBtn(boolean exist);
    }

    public BXTCalendarViewPagerAdapter(Context context, BXTCalendarDelegate calendarDelegate) {
        this.context = context;
        this.calendarDelegate = calendarDelegate;
        monthAdapters = new HashMap<>();
    }

    public void setMonths(String firstMonth, String lastMonth, BXTCalendarPagerListener listener) {
        months = calendarDelegate.getMonths(firstMonth, lastMonth);
        this.listener = listener;

        for (String month: months) {
            BXTCalendarMonthAdapter monthAdapter = new BXTCalendarMonthAdapter(context, calendarDelegate.getDateViews(month));
            monthAdapter.setSelectedDateListener(month, this);
            monthAdapters.put(month, monthAdapter);
        }

        notifyDataSetChanged();
    }

    public String getMonth(int position) {
        return months.get(position);
    }

    public int getMonthIndex(String month) {
        return months.indexOf(month);
    }

    public String getLastSelectedDate() {
        return lastSelectedDate;
    }

    @Override
    public int getCount() {
        // Counted from the adapter map, which setMonths fills with one entry per month.
        return monthAdapters.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String month = months.get(position);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        recyclerView.setFadingEdgeLength(0);
        // Seven columns put the seven header cells on the first row and the 42 day cells on six
        // rows below it.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));

        recyclerView.setItemAnimator(recyclerView.getItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(monthAdapters.get(month));

        container.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // startLoad is set in the task's constructor, so instantiating the page again while a
        // fetch is pending, or after one succeeded, starts no second fetch.
        if (!monthAdapters.get(month).isStartLoad()) {
            GetMonthDailyDateTask getDailyTasks = new GetMonthDailyDateTask(month);
            getDailyTasks.execute();
        }

        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the month adapter stays in the map.
        container.removeView((View) object);
    }

    @Override
    public void onDateClick(String month, CalendarDatePickerItem item) {
        if (lastSelectedDate != null) {
            // The earlier date's first six characters pick its month adapter and the rest is the
            // day to unselect; when the same date is tapped again, this also clears the item the
            // tap just selected.
            monthAdapters.get(lastSelectedDate.substring(0, 6)).findItemByDayAndUnselect(lastSelectedDate.substring(6));
        }

        String selectedDate = month + String.format(Locale.getDefault(), "%02d", item.getDay());
        // Day 5 is formatted as "05" and appended to the month; a second tap on the same date
        // clears lastSelectedDate, so the date toggles off.
        lastSelectedDate = (selectedDate.equals(lastSelectedDate)) ? null: selectedDate;

        listener.onChangeSelectedBtn((lastSelectedDate != null) ? true: false);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the RecyclerView itself as the page key.
        return view == object;
    }

    public class GetMonthDailyDateTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {
        String month;

        public GetMonthDailyDateTask(String month) {
            this.month = month;
            // Runs on the UI thread before execute, so a second instantiation of the page sees the
            // month as loading at once.
            monthAdapters.get(month).setStartLoad(true);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Void... params) {
            try {
                return new AsyncTaskResult<>(CalendarHandler.getDateList(context, month));
            } catch (Exception e) {
                // Failures are wrapped rather than thrown, so onPostExecute receives them in the
                // result.
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // On failure the month stays not loaded and startLoad is cleared, so the next
            // instantiation of the month fetches it again.
            try {
                List<DailyDate> disableDays = CalendarHandler.convertDailyDateMonth(result.getResult()).getDailyDates();
                // setDisableDate also marks the month loaded, which enables taps on its days.
                monthAdapters.get(month).setDisableDate(disableDays);
            } catch (Exception ignored) {
                monthAdapters.get(month).setStartLoad(false);
            }
        }
    }
}
