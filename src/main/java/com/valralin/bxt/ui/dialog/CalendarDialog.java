/*
 * Month-picker dialog that pages through the months between the required KEY_MONTH_START and
 * KEY_MONTH_END arguments. setContentLayout builds a BXTCalendarViewPagerAdapter over that range
 * and opens on KEY_MONTH_CURRENT if it is given, or otherwise on the last page. A page-change
 * listener keeps the prev/next arrows and the TextSwitcher title in step with the page. The
 * adapter enables the select button through onChangeSelectedBtn. Pressing it returns the original
 * arguments plus KEY_ANALYSIS_DATE to the target fragment's onActivityResult and dismisses the
 * dialog.
 */
package com.valralin.bxt.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseDialogFragment;
import com.valralin.bxt.ui.widget.BXTTextView;
import com.valralin.bxt.ui.widget.BXTViewPager;
import com.valralin.bxt.ui.widget.calendar.datepicker.BXTCalendarDelegate;
import com.valralin.bxt.ui.widget.calendar.datepicker.BXTCalendarViewPagerAdapter;
import com.valralin.bxt.ui.widget.util.BasePagerAdapter;
import com.valralin.bxt.util.LogUtils;

public class CalendarDialog extends BaseDialogFragment<String> implements View.OnClickListener, BXTCalendarViewPagerAdapter.BXTCalendarPagerListener {
    private static final String TAG = LogUtils.makeLogTag(CalendarDialog.class);
    /**
     * Argument and result keys. KEY_MONTH_CURRENT is read as a String, while the start and end
     * months are read as ints.
     */
    public static final String KEY_MONTH_CURRENT = "key_month_current";
    public static final String KEY_MONTH_START = "key_month_start";
    public static final String KEY_MONTH_END = "key_month_end";
    public static final String KEY_ANALYSIS_DATE = "key_analysis_date";

    private BXTViewPager monthViewPager;
    private BXTCalendarViewPagerAdapter monthViewPagerAdapter;

    private View calendarSelectBtn;
    private TextSwitcher monthSwitcher;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both month bounds are required, and KEY_MONTH_CURRENT is optional.
        if (getArguments() == null || !getArguments().containsKey(KEY_MONTH_START) || !getArguments().containsKey(KEY_MONTH_END)) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            return null;
        }
        setContentLayout();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The select action runs only while the button is enabled, a state driven by the adapter
        // through onChangeSelectedBtn.
        if (v.getId() == R.id.dialog_calendar_btn && calendarSelectBtn.isEnabled()) {
            // The incoming arguments are copied into the result, so the caller gets back its own
            // month range along with the last date chosen in the adapter.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    new Intent().putExtras(getArguments()).putExtra(KEY_ANALYSIS_DATE,
                            monthViewPagerAdapter.getLastSelectedDate())
            );
            getDialog().dismiss();

        } else if (v.getId() == R.id.row_calendar_next_month_btn || v.getId() == R.id.row_calendar_prev_month_btn) {
            onClickNavigationBtn(v);
        }
    }

    private void onClickNavigationBtn(View view) {
        if (view.getId() == R.id.row_calendar_prev_month_btn) {
            // These bounds checks keep navigation within 0..count-1. With 12 months, prev does
            // nothing on page 0 and next does nothing on page 11.
            if(monthViewPager.getCurrentItem()-1 < 0) {
                return;
            }
            monthViewPager.setCurrentItemWithDurationFactor(monthViewPager.getCurrentItem()-1, 3);
        } else if (view.getId() == R.id.row_calendar_next_month_btn) {
            if(monthViewPager.getCurrentItem()+1 >= monthViewPager.getAdapter().getCount()) {
                return;
            }
            monthViewPager.setCurrentItemWithDurationFactor(monthViewPager.getCurrentItem()+1, 3);
        }
    }

    private void setContentLayout() {
        int monthStart = getArguments().getInt(KEY_MONTH_START);
        int monthEnd   = getArguments().getInt(KEY_MONTH_END);

        monthViewPager = (BXTViewPager) rootView.findViewById(R.id.dialog_calendar_month_pager);
        monthViewPagerAdapter = new BXTCalendarViewPagerAdapter(getContext(), new BXTCalendarDelegate());
        // The int bounds are turned into strings for the adapter, and this dialog is registered as
        // the listener that toggles the select button.
        monthViewPagerAdapter.setMonths(String.valueOf(monthStart), String.valueOf(monthEnd), this);
        monthViewPager.setAdapter(monthViewPagerAdapter);

        monthSwitcher = (TextSwitcher) rootView.findViewById(R.id.row_calendar_month);
        monthSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                // The TextSwitcher uses this factory to create the text views it animates between,
                // each a centered BXTTextView with the given style and font.
                BXTTextView t = new BXTTextView(getContext(), null, R.style.font_23_2e2e33, "NanumBarunGothic.otf");
                t.setGravity(Gravity.CENTER);
                return t;
            }
        });


        final View prevArrowBtn = rootView.findViewById(R.id.row_calendar_prev_month_btn);
        final View nextArrowBtn = rootView.findViewById(R.id.row_calendar_next_month_btn);
        prevArrowBtn.setOnClickListener(this);
        nextArrowBtn.setOnClickListener(this);

        monthViewPager.setOnPageChangeListener(new BasePagerAdapter() {
            @Override
            public void onIdlePageSelected(int position) {
                super.onIdlePageSelected(position);
                // Both arrows are shown first and then the one at an end is hidden, so a page in
                // the middle always shows both. The title is updated from the month string at the
                // settled position.
                prevArrowBtn.setVisibility(View.VISIBLE);
                nextArrowBtn.setVisibility(View.VISIBLE);

                if(position == 0){
                    prevArrowBtn.setVisibility(View.GONE);
                }
                if(position == monthViewPagerAdapter.getCount()-1){
                    nextArrowBtn.setVisibility(View.GONE);
                }


                setMonthTitle(monthViewPagerAdapter.getMonth(position));
            }
        });

        String monthCurrent = getArguments().getString(KEY_MONTH_CURRENT, null);
        // With no current month the pager opens on the last page, and the jump is made without a
        // scroll animation.
        monthViewPager.setCurrentItem(monthCurrent == null ?
                monthViewPagerAdapter.getCount() - 1 : monthViewPagerAdapter.getMonthIndex(monthCurrent),
                false);

        calendarSelectBtn = rootView.findViewById(R.id.dialog_calendar_btn);
        // The button starts disabled, so nothing can be returned until the adapter reports a
        // selection.
        calendarSelectBtn.setEnabled(false);
        calendarSelectBtn.setOnClickListener(this);
    }

    // month is "yyyyMM": first four characters are the year, the rest the month
    private void setMonthTitle(String month) {
        // "201703", for example, gives year "2017" and month "03" as the two format arguments.
        monthSwitcher.setText(getString(R.string.dialog_monthpicker_year_month, month.substring(0, 4), month.substring(4)));
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected int getRootRscId() {
        return R.layout.dialog_calendar_wrapper;
    }

    @Override
    public void onChangeSelectedBtn(boolean enable) {
        calendarSelectBtn.setEnabled(enable);
    }
}
