/*
 * Lets the user pick a year, month and day on three wheels, and reports the date only once all
 * three hold a real value. Each wheel's adapter appends one blank item past its range and the
 * wheel starts on it. The change listeners turn that blank index into -1, so getResult stays null
 * until every wheel is moved onto a value. The year and month listeners also write into one shared
 * Calendar. When either of those wheels stops scrolling, the day wheel's range is recomputed from
 * that Calendar and the day wheel is reset to blank.
 */
package com.valralin.bxt.ui.widget.intro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.intro.GingerLoginFragment;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheel;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheelTextAdapter;
import com.valralin.bxt.ui.widget.wheel_lib.OnWheelChangedListener;
import com.valralin.bxt.ui.widget.wheel_lib.OnWheelScrollListener;
import com.valralin.bxt.ui.widget.wheel_lib.WheelVerticalView;
import com.valralin.bxt.util.LogUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class IntroDatePickerPage extends IntroPage {
    private final static String TAG = LogUtils.makeLogTag(IntroDatePickerPage.class);

    /**
     * Chosen values, with month and day 1-based; -1 means the wheel sits on its blank item. Before
     * setDatePicker runs they hold 0, which getResult's check accepts.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public IntroDatePickerPage(Context context, GingerLoginFragment.GingerLoginQuestion question) {
        super(context, question);
    }

    public void setDatePicker() {
        final Calendar calendar = Calendar.getInstance(Locale.KOREA);
        // 월을 바꿀 때 날짜가 다음 달로 넘어가지 않도록 1일로 고정
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        selectedYear = -1;
        selectedMonth = -1;
        selectedDay = -1;

        //해당 년도를 지정
        final WheelVerticalView yearView = (WheelVerticalView) contentViewGroup.findViewById(R.id.inc_intro_ginger_select_year);
        final DatePickerAdapter yearAdapter = new DatePickerAdapter(getContext(), DatePickerType.YEAR);
        yearView.setCyclic(false);
        yearView.setViewAdapter(yearAdapter);
        // Index count-1 is the blank trailing item, so the wheel starts with no year chosen; the
        // month and day wheels start the same way.
        yearView.setCurrentItem(yearAdapter.getItemsCount() - 1);
        yearView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // An index maps to start+index. With end being the current year Y and start Y-99,
                // index 0 gives Y-99, while index 100, the blank, gives Y+1, fails the range check
                // and becomes -1.
                selectedYear = yearAdapter.getStartDate() + newValue;
                calendar.set(Calendar.YEAR, selectedYear);
                if (yearAdapter.getEndDate() < selectedYear) {
                    selectedYear = -1;
                }
            }
        });


        //해당 월을 지정
        final WheelVerticalView monthView = (WheelVerticalView) contentViewGroup.findViewById(R.id.inc_intro_ginger_select_month);
        final DatePickerAdapter monthAdapter = new DatePickerAdapter(getContext(), DatePickerType.MONTH);
        monthView.setViewAdapter(monthAdapter);
        monthView.setCurrentItem(monthAdapter.getItemsCount() - 1);
        monthView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                selectedMonth = monthAdapter.getStartDate() + newValue;
                // Calendar months are 0-based, hence the -1; index 12 is the blank and yields 13,
                // which is past end 12.
                calendar.set(Calendar.MONTH, selectedMonth - 1);
                if (monthAdapter.getEndDate() < selectedMonth) {
                    selectedMonth = -1;
                }

            }
        });

        //해당 일을 지정
        final WheelVerticalView dayVerticalView = (WheelVerticalView) contentViewGroup.findViewById(R.id.inc_intro_ginger_select_day);
        final DatePickerAdapter dayAdapter = new DatePickerAdapter(getContext(), DatePickerType.DAY);
        dayVerticalView.setViewAdapter(dayAdapter);
        dayVerticalView.setCurrentItem(dayAdapter.getItemsCount() - 1);
        dayVerticalView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The day wheel only records its value and leaves the Calendar untouched, so
                // moving it never triggers a range refresh.
                selectedDay = dayAdapter.getStartDate() + newValue;
                if (dayAdapter.getEndDate() < selectedDay) {
                    selectedDay = -1;
                }
            }
        });

        yearView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                //윤달 연산
                refreshDayAdapter(dayVerticalView, dayAdapter, calendar);
            }
        });

        monthView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                //윤달 연산
                refreshDayAdapter(dayVerticalView, dayAdapter, calendar);

            }
        });
    }

    /**
     * Called after a year or month wheel stops. It sets the new day count, rebuilds the items,
     * moves the wheel to the blank item and clears selectedDay, so the user has to pick the day
     * again.
     */
    private void refreshDayAdapter(WheelVerticalView wheelView,
                                   DatePickerAdapter adapter, Calendar calendar) {
        // February follows the Gregorian leap rule on selectedYear: 1996 gives 29 here, 2000 gives
        // 29 through the %400 test, and 1900 falls through to the Calendar branch. A year of -1
        // matches neither test.
        if (selectedYear % 4 == 0 && selectedYear % 100 != 0 && selectedMonth == 2) {
            adapter.setDateRange(1, 29);
        } else if (selectedYear % 400 == 0 && selectedMonth == 2) {
            adapter.setDateRange(1, 29);
        } else {
            // Other months take their length from the shared Calendar; for example April gives 30,
            // so the wheel then offers 1 to 30 plus the blank.
            adapter.setDateRange(1, calendar.getActualMaximum(Calendar.DATE));
        }
        adapter.notifyDataChangedEvent();
        wheelView.setCurrentItem(adapter.getItemsCount() - 1);
        selectedDay = -1;
    }

    @Override
    public int[] getResult() {
        if (selectedYear >= 0 && selectedMonth >= 0 && selectedDay >= 0) {
            return new int[]{selectedYear, selectedMonth, selectedDay};
        }
        return null;
    }

    @Override
    public int getIntroPageLayout() {
        return R.layout.inc_intro_year_month;
    }

    @Override
    public void setIntroLayout() {

    }

    private class DatePickerAdapter extends AbstractWheelTextAdapter {
        private int start;
        private int end;

        /**
         * Year covers the current year and the 99 before it (100 values), month covers 1 to 12,
         * and day covers 1 to 31 until refreshDayAdapter narrows it.
         */
        protected DatePickerAdapter(Context context, DatePickerType type) {
            super(context, R.layout.row_intro_picker, 0);
            setItemTextResource(R.id.row_intro_picker_text);

            if (type.equals(DatePickerType.YEAR)) {
                end = Calendar.getInstance(Locale.KOREA).get(Calendar.YEAR);
                start = end - 99;
            } else if (type.equals(DatePickerType.MONTH)) {
                start = 1;
                end = 12;
            } else {
                start = 1;
                end = 31;
            }
        }

        public void setDateRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStartDate() {
            return start;
        }

        public int getEndDate() {
            return end;
        }

        @Override
        protected void notifyDataChangedEvent() {
            super.notifyDataChangedEvent();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            // One more than the range size, because the extra last index is the blank item; for
            // example the month wheel has 12-1+2 = 13 items.
            return end - start + 2;
        }

        @Override
        protected CharSequence getItemText(int index) {
            int year = start + index;
            // Checked before formatting so the blank index shows empty text instead of end+1.
            if (index == getItemsCount() - 1) {
                return "";
            }
            // Ranges starting below 10 (month and day) are padded to two digits and the leading
            // zero swapped for a space: 5 becomes "05" and then " 5", while 10 stays "10", because
            // \G stops matching at the first non-zero digit. Years print as-is.
            return start < 10 ? new DecimalFormat("00").format(year).replaceAll("\\G0", " ") : String.valueOf(year);
        }

        @Override
        public int getMaxPosition() {
            return -1;
        }
    }

    public static enum DatePickerType {
        YEAR, MONTH, DAY
    }
}
