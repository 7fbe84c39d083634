/*
 * Binds three wheel views in a layout to lists of years, months and days, and tracks the chosen
 * values, where -1 means nothing is chosen. setDatePickerAdapter fills each wheel and registers
 * this object as the change listener on all three wheels. It is the scroll listener on year and
 * month only. onChanged copies the value at the new index into the matching field. When a year or
 * month scroll stops, onScrollingFinished rebuilds the day list to fit the chosen month. An
 * optional blank slot holding -1 can end each list to give empty padding.
 */
package com.valralin.bxt.ui.widget.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheel;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheelTextAdapter;
import com.valralin.bxt.ui.widget.wheel_lib.OnWheelChangedListener;
import com.valralin.bxt.ui.widget.wheel_lib.OnWheelScrollListener;
import com.valralin.bxt.ui.widget.wheel_lib.WheelVerticalView;
import com.valralin.bxt.util.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateWheelPickerViewHelper implements OnWheelChangedListener, OnWheelScrollListener {
	private static final String TAG = LogUtils.makeLogTag(DateWheelPickerViewHelper.class);

	private Context context;

	private AbstractWheel dayVerticalView;

	/**
	 * -1 marks an unset value; the day list reads year and month from these fields when it is
	 * built.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	/**
	 * Row layout and text view used for every wheel item unless the three-argument constructor
	 * replaces them.
	 */
	private int rowLayoutRscId = R.layout.row_intro_picker;
	private int rowTextViewRscId = R.id.row_intro_picker_text;

    public DateWheelPickerViewHelper(Context context) {
        this.context = context;
		this.selectedYear = -1;
		this.selectedMonth = -1;
		this.selectedDay = -1;
    }

	public DateWheelPickerViewHelper(Context context, int rowLayoutRscId, int rowTextViewRscId) {
		this.context = context;
		this.selectedYear = -1;
		this.selectedMonth = -1;
		this.selectedDay = -1;
		this.rowLayoutRscId = rowLayoutRscId;
		this.rowTextViewRscId = rowTextViewRscId;
	}

	public DateWheelPickerViewHelper(Context context, int selectedYear, int selectedMonth, int selectedDay) {
		this.context = context;
		this.selectedYear = selectedYear;
		this.selectedMonth = selectedMonth;
		this.selectedDay = selectedDay;
	}

	/**
	 * Set Picker
	 *
	 * @param rootLayout Inflate된 root Layout
	 * @param yearViewId	DatePicker View ID
	 * @param monthViewId	DatePicker View ID
	 * @param dayViewId	DatePicker View ID
	 */
	public void setDatePickerAdapter(ViewGroup rootLayout, Integer yearViewId, Integer monthViewId, Integer dayViewId) {
		setDatePickerAdapter(rootLayout, yearViewId, monthViewId, dayViewId, false);
	}

	/**
	 * Set Picker
	 *
	 * @param rootLayout Inflate된 root Layout
	 * @param yearViewId	DatePicker View ID
	 * @param monthViewId	DatePicker View ID
	 * @param dayViewId	DatePicker View ID
	 * @param blankPadding 3개의 datepicker의 날짜 사이에 날짜 없이 패딩이 필요할 때 rowText를 공백으로 구성
	 *
	 */
	public void setDatePickerAdapter(ViewGroup rootLayout, Integer yearViewId, Integer monthViewId, Integer dayViewId, boolean blankPadding) {
        // All three wheels are bound in one try, so a failure partway leaves the later wheels
        // unbound and dayVerticalView possibly null, which onScrollingFinished checks.
        try {
			// 년
			AbstractWheel yearVerticalView =
					setDatePickerWheelView(rootLayout, yearViewId, DatePickerType.YEAR, selectedYear, blankPadding);
			// Year and month get scroll listeners so that finishing a scroll on either rebuilds
			// the day list; the day wheel needs none.
			yearVerticalView.addScrollingListener(this);

			// 월
			AbstractWheel monthVerticalView =
					setDatePickerWheelView(rootLayout, monthViewId, DatePickerType.MONTH, selectedMonth, blankPadding);
			monthVerticalView.addScrollingListener(this);

			// 일
			dayVerticalView =
					setDatePickerWheelView(rootLayout, dayViewId, DatePickerType.DAY, selectedDay, blankPadding);
        } catch(Exception ex) {

        }

	}

	/**
	 * DatePicker에 표시될 Method
	 *
	 * @param rootLayout Inflate된 rootLayout
	 * @param viewId	DatePicker ViewId
	 * @param datePickerType DatePickerType (YEAR, MONTH, DAY)
	 * @param defaultValue 앞선 입력으로 연산되는 경우 > 그렇지 않으면 -1
	 * @param blankEnabled 빈칸 추가 여부 : date 사이의 패딩 필요시
	 * @return 선택된 타입의 AbstractWheel
	 */
	private AbstractWheel setDatePickerWheelView(final ViewGroup rootLayout, final Integer viewId, final DatePickerType datePickerType, int defaultValue, boolean blankEnabled) {

		WheelVerticalView verticalView = (WheelVerticalView) rootLayout.findViewById(viewId);
		DatePickerAdapter datePickerAdapter = new DatePickerAdapter(context, datePickerType, blankEnabled);
		verticalView.setViewAdapter(datePickerAdapter);

        // With no preset value, the wheel starts on the last item: the blank slot when padding is
        // on, otherwise the last value, such as the current year, 12 or 31.
        if(defaultValue < 0)
            verticalView.setCurrentItem(datePickerAdapter.getItemsCount()-1);
        else
            verticalView.setCurrentItem(datePickerAdapter.getPosition(defaultValue));

        verticalView.addChangingListener(this);

		return verticalView;

	}

	/**
	 * 값이 변경될 때마다 처리하는 이벤트
	 *
	 * @param wheel Wheel
	 * @param oldValue Old Value
	 * @param newValue Update Value
     */
	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		Calendar targetCal = Calendar.getInstance(Locale.KOREA);

        DatePickerAdapter datePickerAdapter = (DatePickerAdapter) wheel.getViewAdapter();
        DatePickerType dateWheelPickerType = datePickerAdapter.getDatePickerType();
        // Last selectable list entry, excluding the blank padding slot.
        int maxValue = datePickerAdapter.getItem(datePickerAdapter.getMaxPosition());

        // The blank slot stores -1, so selecting it sets the field straight back to unset.
        if(dateWheelPickerType.equals(DatePickerType.YEAR)) {
			selectedYear = datePickerAdapter.getItem(newValue);
            targetCal.set(Calendar.YEAR, selectedYear);
            if(maxValue < selectedYear)
                selectedYear = -1;

        } else if(dateWheelPickerType.equals(DatePickerType.MONTH)) {
			selectedMonth = datePickerAdapter.getItem(newValue);
            // Calendar months are zero-based while the list holds 1 to 12.
            targetCal.set(Calendar.MONTH, selectedMonth - 1);
            if(maxValue < selectedMonth)
                selectedMonth = -1;

        } else if(dateWheelPickerType.equals(DatePickerType.DAY)) {
			selectedDay = datePickerAdapter.getItem(newValue);
            if(maxValue < selectedDay)
                selectedDay = -1;

        }

	}

	@Override
	public void onScrollingStarted(AbstractWheel wheel) {

	}

	/**
	 * 스크롤 완료 후 일(DAY) 목록을 다시 구성
	 *
	 * @param wheel Wheel
	 */
	@Override
	public void onScrollingFinished(AbstractWheel wheel) {
		// The day wheel may not be bound yet if setDatePickerAdapter has not finished.
		if(dayVerticalView == null) return;
		DatePickerAdapter datePickerAdapter = (DatePickerAdapter) dayVerticalView.getViewAdapter();
		// Rebuilds the days from the current selectedYear and selectedMonth; for example, 2020 and
		// 2 give 1 to 29.
		datePickerAdapter.setDateList(DatePickerType.DAY);
		datePickerAdapter.notifyDataChangedEvent();
		// The selection jumps to the last item, so selectedDay becomes -1 when padding is on
		// (index 29 in the 2020-02 list) or the month's last day when it is off.
		dayVerticalView.setCurrentItem(datePickerAdapter.getItemsCount() - 1);
		selectedDay = datePickerAdapter.getItem(dayVerticalView.getCurrentItem());
	}

	public int getSelectedYear() {
		return selectedYear;
	}

	public int getSelectedMonth() {
		return selectedMonth;
	}

	public int getSelectedDay() {
		return selectedDay;
	}

	public enum DatePickerType {
		YEAR, MONTH, DAY
	}

	/**
	 * Adapter Class
	 */
	private class DatePickerAdapter extends AbstractWheelTextAdapter {

		private boolean blank;
		private DatePickerType datePickerType;
		/**
		 * Values shown by the wheel in index order, optionally followed by a -1 blank entry.
		 */
		private List<Integer> dateList = new ArrayList<Integer>();

		protected DatePickerAdapter(Context context, DatePickerType datePickerType, boolean blank) {
			super(context, rowLayoutRscId, 0);
			this.blank = blank;
			this.datePickerType = datePickerType;
			setItemTextResource(rowTextViewRscId);
            setDateList(datePickerType);
		}

        public DatePickerType getDatePickerType() {
            return datePickerType;
        }

		public void setDateList(DatePickerType targetDatePickerType) {
            dateList.clear();
            int startValue = 1;
            int endValue;
            if(targetDatePickerType.equals(DatePickerType.YEAR)) {
                endValue = Calendar.getInstance(Locale.KOREA).get(Calendar.YEAR);
                // Years span the current year and the 99 before it, 100 entries in all.
                startValue = endValue - 99;
            } else if(targetDatePickerType.equals(DatePickerType.MONTH)) {
                endValue = 12;
            } else if(selectedYear != -1 && selectedMonth != -1) {
                Calendar targetCal = Calendar.getInstance(Locale.KOREA);
                targetCal.set(selectedYear, selectedMonth - 1, 1);
				endValue = targetCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
				// Without a month, days run to 31; a year alone does not change that.
				if(selectedMonth == -1) {
					endValue = 31;
				} else {
					Calendar targetCal = Calendar.getInstance(Locale.KOREA);
					// The day is set to 1 before the month so that changing the month cannot roll
					// over, as setting April on the 31st would; the length is taken for the
					// current year.
					targetCal.set(Calendar.DAY_OF_MONTH, 1);
					targetCal.set(Calendar.MONTH, selectedMonth - 1);
					endValue = targetCal.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
            }

			for (int i = startValue; i <= endValue; i++) {
				dateList.add(i);
			}

			if(isBlank())
				dateList.add(-1); //임시값으로 추가
		}

		public List<Integer> getDateList() {
			return dateList;
		}

		/**
		 * list에서 해당 index에 해당하는 값을 반환해줌
		 * @param index
		 * @return
		 */
		public int getItem(int index) {
			return dateList.get(index);
		}

		/**
		 * list에서 해당 값에 해당하는 index를 반환해줌
		 * @param dateVal
		 * @return
		 */
		public int getPosition(int dateVal) {
			return dateList.indexOf(dateVal);
		}

		public boolean isBlank() {
			return blank;
		}

		@Override
		public int getMaxPosition() {
			// Index of the last real value, skipping the trailing blank slot when present.
			return dateList.size() - (isBlank() ? 2 : 1);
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
			return dateList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			int item = dateList.get(index);
			if(isBlank() && item == -1)
				return "";

            // Values below 100 are padded to two digits, and each leading zero becomes a space: 5
            // becomes "05" and then " 5", while 10 stays "10" because \G only matches zeros at the
            // start.
            if(item < 100) {
                DecimalFormat formatter = new DecimalFormat("00");
                String textItem = formatter.format(item);
                return textItem.replaceAll("\\G0", " ");
            }

            return String.valueOf(item);
		}

	}

}
