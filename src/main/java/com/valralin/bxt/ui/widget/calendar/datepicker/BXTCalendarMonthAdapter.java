/*
 * Adapter for one month's grid in the date picker: it shows seven weekday header cells followed by
 * the day cells it is given, and it handles taps and each day's disabled and selected look.
 * setDisableDate later turns matching enabled days into disabled ones and marks the month loaded;
 * taps are ignored until then. A tap selects the day and reports it, with the month, to the
 * listener, which clears any earlier selection through findItemByDayAndUnselect. startLoad is only
 * a flag that the owning pager sets and reads.
 */
package com.valralin.bxt.ui.widget.calendar.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.CalendarDatePickerItem;
import com.valralin.bxt.model.CalendarDatePickerItem.DateViewType;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class BXTCalendarMonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(BXTCalendarMonthAdapter.class);

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int ROW_WEEK = 0;
    private final int ROW_DATE = 1;

    private final Context context;
    private final List<CalendarDatePickerItem> calendarDatePickerItems;

    private BXTCalendarMonthListener calendarMonthListener;
    private String month;
    /**
     * Turns true once disabled dates have been applied, and gates taps in the click handler.
     */
    private boolean loaded = false;
    private boolean startLoad = false;

    public interface BXTCalendarMonthListener {
        void onDateClick(String month, CalendarDatePickerItem item);
    }

    public BXTCalendarMonthAdapter(Context context, List<CalendarDatePickerItem> calendarDatePickerItems) {
        this.context = context;

        // The seven WEEK items carry 1 to 7 as weekday numbers, so positions 0 to 6 are the header
        // row and the given cells begin at position 7; the list is copied, but the items in it are
        // shared with the caller.
        this.calendarDatePickerItems = new ArrayList<>();
        for (int idx = 1; idx <= 7; idx++) {
            this.calendarDatePickerItems.add(new CalendarDatePickerItem(CalendarDatePickerItem.DateViewType.WEEK, idx));
        }
        this.calendarDatePickerItems.addAll(calendarDatePickerItems);
    }

    /**
     * Must be called before any tap reaches a day, because the click handler calls the listener
     * without checking it.
     */
    public void setSelectedDateListener(String month, BXTCalendarMonthListener listener) {
        this.month = month;
        this.calendarMonthListener = listener;
    }

    /**
     * day is a numeric string such as "05", parsed to 5; only the first enabled cell with that day
     * is unselected, and padding cells never match because they are out of range.
     */
    public void findItemByDayAndUnselect(String day) {
        for (int idx = 0; idx < calendarDatePickerItems.size(); idx++) {
            CalendarDatePickerItem item = calendarDatePickerItems.get(idx);
            if (item.getDateViewType().equals(CalendarDatePickerItem.DateViewType.ENABLE_DATE) && item.getDay() == Integer.valueOf(day)) {
                setItemSelect(item, idx, false);
                break;
            }
        }
    }

    /**
     * Changes the model flag and rebinds just that position, so the view picks up setSelected.
     */
    public void setItemSelect(CalendarDatePickerItem item, int pos, boolean select) {
        item.setSelect(select);
        notifyItemChanged(pos);
    }

    /**
     * Each DailyDate's day comes from characters 6 to 8 of its analysis date, so an analysis date
     * ending in "07" disables day 7; only enabled cells change, and loaded becomes true even when
     * the list is empty.
     */
    public void setDisableDate(List<DailyDate> dailyDates) {
        for (DailyDate date: dailyDates) {
            for (int idx = 0; idx < calendarDatePickerItems.size(); idx++) {
                CalendarDatePickerItem item = calendarDatePickerItems.get(idx);

                if (DateViewType.ENABLE_DATE.equals(item.getDateViewType()) &&
                        Integer.valueOf(date.getAnalysisDate().substring(6, 8)) == item.getDay()) {
                    item.setDateViewType(DateViewType.DISABLE_DATE);
                    notifyItemChanged(idx);
                }
            }
        }

        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setStartLoad(boolean startLoad) {
        this.startLoad = startLoad;
    }

    public boolean isStartLoad() {
        return startLoad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ROW_WEEK) {
            return new BXTCalendarWeekViewHolder(LayoutInflater.from(context).inflate(R.layout.row_calendar_week, parent, false));
        } else {
            return new BXTCalendarMonthViewHolder(LayoutInflater.from(context).inflate(R.layout.row_calendar_date, parent, false));
        }
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder rather than reading the view
     * type again.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BXTCalendarWeekViewHolder) {
            setBindWeek((BXTCalendarWeekViewHolder) holder, position);
        } else {
            setBindDate((BXTCalendarMonthViewHolder) holder, position);
        }
    }

    public void setBindWeek(BXTCalendarWeekViewHolder holder, int position) {
        CalendarDatePickerItem calendarDatePickerItem = calendarDatePickerItems.get(position);
        holder.weekText.setText(DateUtil.getWeekStr(context, calendarDatePickerItem.getDay()));
    }

    public void setBindDate(BXTCalendarMonthViewHolder holder, final int position) {
        final CalendarDatePickerItem calendarDatePickerItem = calendarDatePickerItems.get(position);

        // The listener is set on every bind, padding cells included; the check inside makes it do
        // nothing except for an enabled day in a loaded month.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(DateViewType.ENABLE_DATE.equals(calendarDatePickerItem.getDateViewType()) && isLoaded())) {
                    return;
                }

                setItemSelect(calendarDatePickerItem, position, true);
                calendarMonthListener.onDateClick(month, calendarDatePickerItem);
            }
        });

        // Padding cell: blank text, and no further styling is applied.
        if (calendarDatePickerItems.get(position).getDay() == -1) {
            holder.dateText.setText("");
            return;
        } else {
            holder.dateText.setText(String.valueOf(calendarDatePickerItems.get(position).getDay()));
        }

        // Holders are reused across positions, so the disabled-day background is hidden first and
        // shown again only for disabled days.
        holder.dateBg.setVisibility(View.GONE);

        // Enabled days take their colour and selected look from view state; disabled days are grey
        // with the background image; out-of-range days are a lighter grey without it.
        if (DateViewType.ENABLE_DATE.equals(calendarDatePickerItem.getDateViewType())) {
            holder.itemView.setSelected(calendarDatePickerItem.isSelect());
            holder.dateText.setEnabled(true);
            holder.dateText.setTextColor(context.getResources().getColorStateList(R.color.calendar_picker_text));
        } else if (DateViewType.DISABLE_DATE.equals(calendarDatePickerItem.getDateViewType())){
            holder.dateText.setEnabled(false);
            holder.dateText.setTextColor(Color.rgb(0x9b, 0x9b, 0x9b));
            holder.dateBg.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setEnabled(false);
            holder.dateText.setTextColor(Color.rgb(0xdd, 0xdd, 0xdd));
        }
    }

    @Override
    public int getItemCount() {
        return calendarDatePickerItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // WEEK items are the header; every other type, padding included, uses the date row.
        if (DateViewType.WEEK.equals(calendarDatePickerItems.get(position).getDateViewType())) {
            return ROW_WEEK;
        }

        return ROW_DATE;
    }

    private class BXTCalendarWeekViewHolder extends RecyclerView.ViewHolder {
        private TextView weekText;

        public BXTCalendarWeekViewHolder(View itemView) {
            super(itemView);
            weekText = (TextView) itemView.findViewById(R.id.row_calendar_week);
        }
    }

    private class BXTCalendarMonthViewHolder extends RecyclerView.ViewHolder {
        private ImageView dateBg;
        private TextView dateText;

        public BXTCalendarMonthViewHolder(View itemView) {
            super(itemView);
            dateBg = (ImageView) itemView.findViewById(R.id.row_calendar_bg);
            dateText = (TextView) itemView.findViewById(R.id.row_calendar_date);
        }
    }
}
