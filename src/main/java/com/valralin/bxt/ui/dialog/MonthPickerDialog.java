/*
 * Lets the user pick one month on a non-cyclic wheel that runs from the start month to the end
 * month given in the arguments, starting at the current month. Each wheel index i stands for
 * DateUtil.incMonth(start, i), a month string whose first four characters are the year.
 * selectedMonth follows wheel changes. Either the confirm button or a click on the centred item
 * sends it to the target fragment's onActivityResult under KEY_SELECTED_MONTH and then closes the
 * dialog. A click on the root view closes without a result, and any failure during setup shows an
 * alert instead of a view.
 */
package com.valralin.bxt.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseDialogFragment;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheel;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheelTextAdapter;
import com.valralin.bxt.ui.widget.wheel_lib.CenterHighlightView;
import com.valralin.bxt.ui.widget.wheel_lib.OnWheelChangedListener;
import com.valralin.bxt.ui.widget.wheel_lib.OnWheelClickedListener;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;

import java.text.ParseException;

/**
 * Class for Display MonthPicker in pop-up
 *
 * @see {@link BaseDialogFragment}
 */
public class MonthPickerDialog extends BaseDialogFragment<Void> implements View.OnClickListener {
    private final static String TAG = LogUtils.makeLogTag(MonthPickerDialog.class);

    /**
     * Start and end are read as int arguments, the current month as a String argument;
     * KEY_SELECTED_MONTH names the extra in the result intent.
     */
    public static final String KEY_MONTH_START = "key_month_start";
    public static final String KEY_MONTH_END = "key_month_end";
    public static final String KEY_MONTH_CURRENT = "key_month_current";
    public static final String KEY_SELECTED_MONTH = "key_selected_month";

    /**
     * Starts as the current month once setup runs, then follows the wheel; both result paths send
     * it unchanged.
     */
    private String selectedMonth;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Any setup failure, such as absent arguments or a current month that is not a number,
        // shows the alert with BaseUiUtil.FRAGMENT_FINISH and returns no view.
        try {
            setContentLayout();
        } catch (Exception e) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown), BaseUiUtil.FRAGMENT_FINISH);

            return null;
        }

        return rootView;
    }

    /**
     * Initialize wheel view
     */
    private void setContentLayout() throws Exception {
        final int startMonth = getArguments().getInt(KEY_MONTH_START);
        final int endMonth = getArguments().getInt(KEY_MONTH_END);
        final int currentMonth = Integer.valueOf(getArguments().getString(KEY_MONTH_CURRENT));
        // Uses the same DateUtil.getMonthDiff measure as the adapter's item count, so the current
        // month lands on the index whose label is that month.
        final int currentItemIndex = (int) DateUtil.getMonthDiff(String.valueOf(startMonth), String.valueOf(currentMonth));
        selectedMonth = String.valueOf(currentMonth);

        final CenterHighlightView wheel = (CenterHighlightView) rootView.findViewById(R.id.dialog_monthpicker_selectmonth);
        DatePickerAdapter adapter = new DatePickerAdapter(getActivity(), startMonth, endMonth);

        // Non-cyclic, so scrolling stops at the first and last months instead of wrapping around.
        wheel.setCyclic(false);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(currentItemIndex);

        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                try {
                    // The new index is turned back into a month string from the start month; on a
                    // ParseException the previous selection is kept.
                    selectedMonth = DateUtil.incMonth(String.valueOf(startMonth), newValue);
                } catch (ParseException e) {
                    // keep the previous selection
                }
            }
        });

        wheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel clickedWheel, int itemIndex) {
                // Clicking the item already in the centre confirms it, just like the confirm
                // button; clicking any other item only scrolls it to the centre with animation.
                if (itemIndex == clickedWheel.getCurrentItem()) {
                    // The target fragment and request code must be set by the caller, because the
                    // result goes straight to its onActivityResult.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra(KEY_SELECTED_MONTH, selectedMonth));

                    getDialog().dismiss();
                } else {
                    wheel.setCurrentItem(itemIndex, true);
                }
            }
        });

        ImageView confirmBtn = (ImageView) rootView.findViewById(R.id.dialog_monthpicker_selectmonth_confirm);
        confirmBtn.setOnClickListener(this);
        AnimatorUtil.getMonthConfirmBtnAnim(confirmBtn).start();
    }

    /**
     * Handle click events for the root view and the month confirm button
     */
    @Override
    public void onClick(View v) {
        // A click on the root view itself closes the picker without sending any result.
        if (v.getId() == rootView.getId()) {
            getDialog().dismiss();
        } else if (v.getId() == R.id.dialog_monthpicker_selectmonth_confirm) {
            // selectedMonth is null only if setup never assigned it; in that case the confirm
            // button does nothing.
            if (selectedMonth != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra(KEY_SELECTED_MONTH, selectedMonth));

                getDialog().dismiss();
            }
        }
    }

    @Override
    protected View getContentView() {
        return null;
    }

    /**
     * Return content layout xml
     */
    @Override
    protected int getRootRscId() {
        return R.layout.dialog_monthpicker;
    }

    /**
     * Month picker adapter.
     */
    private class DatePickerAdapter extends AbstractWheelTextAdapter {
        /**
         * Month difference from start to end as returned by DateUtil.getMonthDiff; getItemsCount
         * adds one so both ends are included.
         */
        private int period;
        private int start;
        private int end;

        protected DatePickerAdapter(Context context, int start, int end) {
            super(context, R.layout.row_monthpicker, R.id.row_monthpicker_text);

            changeDate(start, end);
        }

        /**
         * Also called from the constructor; the bounds and the period are recomputed together so
         * the item count and labels stay consistent.
         */
        public void changeDate(int start, int end) {
            this.start = start;
            this.end = end;

            period = (int) DateUtil.getMonthDiff(String.valueOf(this.start), String.valueOf(this.end));
        }

        @Override
        protected void notifyDataChangedEvent() {
            super.notifyDataChangedEvent();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // Counts both ends: a period of 11 gives 12 items, indices 0 to 11.
            return period + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {
            try {
                String tempDate = DateUtil.incMonth(String.valueOf(start), index);

                // The month string is split after four characters, for example "201503" becomes
                // "2015" and "03", and both parts fill the format resource.
                return getString(R.string.dialog_monthpicker_year_month, tempDate.substring(0, 4), tempDate.substring(4));
            } catch (Exception e) {
                // show no text for this item
            }

            // Reached only when the month cannot be computed or split, so that wheel item shows no
            // text.
            return null;
        }

        @Override
        public int getMaxPosition() {
            return -1;
        }
    }
}
