/*
 * Shows one month of daily dates in a RecyclerView, with a header for picking the month and a
 * floating button for adding dates. Data arrive through async loaders keyed by id: a month load
 * replaces the adapter's list, a refresh load merges into it, and a tutorial load drives the
 * tutorial delegate instead. Picker dialogs and detail screens report back through
 * onActivityResult, which starts add, modify or delete tasks. Modify and delete end by reloading
 * the selected month, and add ends by opening the detail screen. While the tutorial loader is
 * registered, month refreshes and the per-date popup menu are skipped.
 */
package com.valralin.bxt.ui.sidemenu.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.model.DailyDateMonth;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.dialog.CalendarDialog;
import com.valralin.bxt.ui.dialog.MonthPickerDialog;
import com.valralin.bxt.ui.sidemenu.calendar.detail.CalendarDetailActivity;
import com.valralin.bxt.ui.sidemenu.calendar.message.CalendarMessageActivity;
import com.valralin.bxt.ui.sidemenu.calendar.search.CalendarSearchDelegate;
import com.valralin.bxt.ui.widget.calendar.CalendarHeaderView;
import com.valralin.bxt.ui.widget.calendar.CalendarItemAnimator;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts both as the loader callback and as the listener for the adapter, header view and tutorial
 * delegate, so all of them call back into this instance.
 */
public class CalendarFragment extends BaseFragment<String> implements BaseFragment.OnAsyncLoadCallback<String>,
        CalendarListView, View.OnClickListener {

    /**
     * Argument holding either a month or a longer date; its first six characters select the month,
     * e.g. "20170512" shows "201705", and a value longer than six characters also opens that exact
     * date's detail.
     */
    public static final String ARG_ANALYSISDATE = "arg_analysisdate";
    public static final int REQUEST_CALENDAR_DETAIL = 0;
    public static final int REQUEST_CALENDAR_ADD = 1;
    public static final int REQUEST_MONTHPICKER = 2;
    public static final int REQUEST_DATEPICKER_ADD = 3;
    public static final int REQUEST_DATEPICKER_MODIFY = 4;
    /**
     * Result code from the detail screen that triggers the question about ending the tutorial.
     */
    public static final int RESULT_ASK_TUTORIAL_DELETE = 10;

    private static final String TAG = LogUtils.makeLogTag(CalendarFragment.class);
    private static final String KEY_DAILYDATE = "key_dailydate";
    /**
     * Loader ids: MONTH replaces the adapter list, REFRESH merges into it without duplicates, and
     * TUTORIAL's registration doubles as the tutorial-mode flag.
     */
    private static final int LOADER_CALENDAR_MONTH = 0;
    private static final int LOADER_CALENDAR_REFRESH = 1;
    private static final int LOADER_CALENDAR_TUTORIAL = 2;
    private RecyclerView calendarRecyclerView;
    private FloatingActionButton addDailyDateFab;
    private CalendarHeaderView calendarHeaderView;
    private CalendarSearchDelegate searchDelegate;
    private CalendarTutorialDelegate tutorialDelegate;
    /**
     * Last loaded month; it stays null until the first month load finishes, and until then the
     * month and date pickers do not open because their exception is caught.
     */
    private DailyDateMonth dailyDateMonth;
    /**
     * Set only from a long argument and cleared after a load finishes, so the deep-linked detail
     * opens at most once.
     */
    private String openAnalysisDate;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected ViewGroup getContentView() {
        // Created before any loader can finish, because onAsyncLoadFinishResult hands it the add
        // button.
        searchDelegate = new CalendarSearchDelegate(this);
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_calendar, this.rootView, false);

        addDailyDateFab = (FloatingActionButton) contentView.findViewById(R.id.calendar_add);
        addDailyDateFab.setOnClickListener(this);
        // Kept hidden until updateEmptyMonth picks its colors for the empty or non-empty state and
        // shows it.
        addDailyDateFab.hide();

        calendarRecyclerView = (RecyclerView) contentView.findViewById(R.id.calendar_recyclerview);
        calendarRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        calendarRecyclerView.setItemAnimator(new CalendarItemAnimator());
        calendarRecyclerView.setAdapter(new CalendarAdapter(getContext(), this));

        calendarHeaderView = new CalendarHeaderView(getContext());
        calendarHeaderView.setCalendarHeaderListener(this);
        ((CalendarAdapter) calendarRecyclerView.getAdapter()).setHeaderView(calendarHeaderView);
        calendarRecyclerView.getAdapter().notifyDataSetChanged();

        // Chooses tutorial mode or a normal month before the first onResume triggers a load.
        bindCalendarHeader();
        return contentView;
    }

    /**
     * In tutorial mode it shows the current month and starts the tutorial loader, whose presence
     * later makes refreshMonth return early. Otherwise the month comes from the arguments, which
     * must be set, and a missing date falls back to the current month.
     */
    private void bindCalendarHeader() {
        if (CalendarTutorialDelegate.isTutorial(getContext())) {
            tutorialDelegate = new CalendarTutorialDelegate(getContext(), this);
            calendarHeaderView.setMonth(DateUtil.getCurrentYM());
            initAsyncLoader(LOADER_CALENDAR_TUTORIAL, null, this);
            return;
        }

        final String analysisDate = getArguments().getString(ARG_ANALYSISDATE);
        if (analysisDate == null) {
            calendarHeaderView.setMonth(DateUtil.getCurrentYM());
        } else {
            if (analysisDate.length() > 6) {
                openAnalysisDate = getArguments().getString(ARG_ANALYSISDATE);
            }

            // The value must have at least six characters, or substring throws.
            calendarHeaderView.setMonth(analysisDate.substring(0, 6));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the detail or picker screens show up on
        // return.
        refreshMonth();
    }

    /**
     * Returns early in tutorial mode; otherwise it reloads the selected month, which always takes
     * the REFRESH id because the month equals the header's selection.
     */
    private void refreshMonth() {
        if (getAsyncLoader(LOADER_CALENDAR_TUTORIAL) != null) {
            return;
        }

        loadMonth(calendarHeaderView.getSelectedYearMonth());
    }

    private void loadMonth(String yearMonth) {
        // The id is chosen before setMonth runs. With the header on "201705", loadMonth("201705")
        // merges through REFRESH and loadMonth("201704") replaces the list through MONTH.
        final int loaderId = calendarHeaderView.getSelectedYearMonth() != null &&
                calendarHeaderView.getSelectedYearMonth().equals(yearMonth) ? LOADER_CALENDAR_REFRESH : LOADER_CALENDAR_MONTH;

        calendarHeaderView.setMonth(yearMonth);

        Bundle bundle = new Bundle();
        bundle.putString("key_month_current", yearMonth);

        // Restarting an existing loader with the new bundle makes it fetch the new month instead
        // of returning its cached result.
        if (getAsyncLoader(loaderId) == null) {
            initAsyncLoader(loaderId, bundle, this);
        } else {
            restartAsyncLoader(loaderId, bundle, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tutorial detail request is handled before any other check and whatever the result
        // code is.
        if (requestCode == CalendarTutorialDelegate.REQUEST_CALENDAR_TUTORIAL_DETAIL) {
            tutorialDelegate.setAfterDetailTutorialLayout();
            return;
        }

        // Checked before the cancel test, so any returned date moves the header to its month; the
        // data load itself comes from the onResume that follows.
        if (requestCode == CalendarFragment.REQUEST_CALENDAR_ADD && data.hasExtra(KEY_DAILYDATE)) {
            DailyDate dailyDate = data.getParcelableExtra(KEY_DAILYDATE);
            calendarHeaderView.setMonth(dailyDate.getAnalysisDate().substring(0, 6));
            return;
        }

        // Every branch below needs a non-canceled result.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Asks about ending the tutorial only when no tutorial load is running and the returned
        // date is the tutorial date; answering yes deletes that date.
        if (requestCode == REQUEST_CALENDAR_DETAIL && resultCode == RESULT_ASK_TUTORIAL_DELETE
                && getAsyncLoader(LOADER_CALENDAR_TUTORIAL) == null) {
            final DailyDate dailyDate = data.getParcelableExtra(KEY_DAILYDATE);
            if (!dailyDate.isTutorial()) {
                return;
            }
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.calendar_tutorial_finish))
                    .setPositiveButton(getString(R.string.calendar_tutorial_finish_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new DeleteDailyDateAsyncTask(dailyDate).execute();
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.calendar_tutorial_finish_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }

        if (requestCode == REQUEST_MONTHPICKER && data.hasExtra("key_selected_month")) {
            final String selectedMonth = data.getStringExtra("key_selected_month");

            // Reloads only when the picked month differs from the one shown.
            if (calendarHeaderView.isChangeMonth(selectedMonth)) {
                loadMonth(selectedMonth);
            }
        }

        if (requestCode == REQUEST_DATEPICKER_ADD) {
            // A new date built from the picked day is sent to the server, and on success its
            // detail screen opens under REQUEST_CALENDAR_ADD.
            new AddDailyDateAsyncTask().execute(new DailyDate(
                    data.getStringExtra("key_analysis_date")));
        }

        if (requestCode == REQUEST_DATEPICKER_MODIFY && data.hasExtra(KEY_DAILYDATE)) {
            // The date travelled in the picker's bundle, so it comes back here next to the newly
            // picked day.
            DailyDate dailyDate = data.getParcelableExtra(KEY_DAILYDATE);
            new ModifyDailyDateAsyncTask(dailyDate).execute(data.getStringExtra("key_analysis_date"));
        }
    }

    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(final int loaderId, final Bundle bundle) {
        try {
            AsyncTaskResult<String> asyncTaskResult;
            switch (loaderId) {
                case LOADER_CALENDAR_MONTH:
                case LOADER_CALENDAR_REFRESH:
                    asyncTaskResult = new AsyncTaskResult<>(CalendarHandler.getDailyDateMonth(getContext(),
                            bundle.getString("key_month_current")));
                    break;
                case LOADER_CALENDAR_TUTORIAL:
                    asyncTaskResult = new AsyncTaskResult<>(CalendarHandler.getTutorial(getContext()));
                    break;
                default:
                    throw new BXTException("loadIdFalse");
            }

            return asyncTaskResult;
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    public boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        // For the tutorial loader, an error whose message starts with "alreadyfalse" ends tutorial
        // mode: the tutorial is marked done, and the delegate and loader are dropped. The loader
        // is removed before bindCalendarHeader and loadMonth run, so those calls see normal mode.
        // It returns true only in this case.
        if (data.getBXTError() != null && data.getBXTError().getMessage().startsWith("alreadyfalse")
                && loader.getId() == LOADER_CALENDAR_TUTORIAL) {
            tutorialDelegate.setTutorial();
            tutorialDelegate = null;
            deleteAsyncLoader(LOADER_CALENDAR_TUTORIAL);

            bindCalendarHeader();
            loadMonth(calendarHeaderView.getSelectedYearMonth());
            return true;
        }

        return false;
    }

    @Override
    public void onAsyncLoadFinishResult(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        try {
            final CalendarAdapter adapter = (CalendarAdapter) calendarRecyclerView.getAdapter();

            if (loader.getId() == LOADER_CALENDAR_MONTH || loader.getId() == LOADER_CALENDAR_REFRESH) {
                // The raw response string is parsed into the month model before any view is
                // updated.
                dailyDateMonth = CalendarHandler.convertDailyDateMonth(data.getResult());

                adapter.setEmptyView(getEmptyLayout(StringConvertUtil.convertNameTag(getContext(), getContext().getString(R.string.calendar_empty))));
                // A MONTH load replaces the whole list, while a REFRESH load merges and skips
                // dates the adapter already holds.
                if (loader.getId() == LOADER_CALENDAR_MONTH) {
                    adapter.setCalendars(dailyDateMonth.getDailyDates());
                } else {
                    adapter.setCalendarsWithoutDuplicate(dailyDateMonth.getDailyDates());
                }
                updateMonthImage(dailyDateMonth.getImageUrl());
                searchDelegate.setParentActionBarForSearch(addDailyDateFab);

                // Opens the detail of the first date whose analysis date equals the full argument,
                // if that date is in the loaded month.
                if (openAnalysisDate != null) {
                    for (DailyDate dailyDate : dailyDateMonth.getDailyDates()) {
                        if (openAnalysisDate.equals(dailyDate.getAnalysisDate())) {
                            openCalendarDetail(dailyDate, REQUEST_CALENDAR_DETAIL);
                            break;
                        }
                    }
                }
            }

            if (loader.getId() == LOADER_CALENDAR_TUTORIAL) {
                // The tutorial delegate gets the raw JSON, and the header image comes from its
                // "result" object's "preImageUrl".
                tutorialDelegate.setBeforeDetailTutorialLayout(data.getResult(), rootView, calendarRecyclerView, addDailyDateFab);
                final JSONObject jsonObject = new JSONObject(data.getResult());
                updateMonthImage(jsonObject.getJSONObject("result").getString("preImageUrl"));
            }
            // Any exception thrown above jumps past this line, so the pending deep-link date then
            // stays set for the next load.
            openAnalysisDate = null;
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "load finish : ", e);
        }
    }

    @Override
    protected LinearLayout getEmptyLayout(String message) {
        // Reuses the empty layout already in the content view and only replaces its text.
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.calendar_empty_layout);
        TextView emptyText = (TextView) layout.findViewById(R.id.calendar_empty_text);
        emptyText.setText(message);
        return layout;
    }

    @Override
    public void updateEmptyMonth(boolean isEmpty) {
        // The add button's tag holds the last empty state as a Boolean. While the button is hidden
        // or has no tag, colors and icon are set directly and the button is shown. Once it is
        // visible, the change is animated only when the state flips, e.g. tag true with isEmpty
        // false animates, and false with false does nothing.
        if (!addDailyDateFab.isShown() || addDailyDateFab.getTag() == null) {
            addDailyDateFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(isEmpty ? "#f76149" : "#ffffff")));
            addDailyDateFab.setImageResource(isEmpty ? R.drawable.icon_fab_add_white : R.drawable.icon_fab_add_black);
            addDailyDateFab.show();
        } else {
            if ((boolean) addDailyDateFab.getTag() != isEmpty) {
                CalendarAnimation.getChangeFabAnimSet(addDailyDateFab, isEmpty).start();
            }
        }

        // The state is stored for the next call, and the ripple color is set on every call.
        addDailyDateFab.setTag(isEmpty);
        addDailyDateFab.setRippleColor(Color.parseColor(isEmpty ? "#d95641" : "#d9d9d9"));
    }

    @Override
    public void updateMonthImage(String url) {
       this.calendarHeaderView.setMonthImage(url);
    }

    @Override
    public void onQuestionDailyDateClick(View cardView, DailyDate dailyDate, boolean isYes) {
        // Tutorial dates go to the delegate. For other dates, yes adds the date and opens its
        // detail, and no deletes it.
        if (dailyDate.isTutorial()) {
            tutorialDelegate.onDoDateClick(cardView, isYes);
            return;
        }

        if (isYes) {
            new AddDailyDateAsyncTask().execute(dailyDate);
        } else {
            new DeleteDailyDateAsyncTask(dailyDate).execute();
        }
    }

    @Override
    public void openCalendarDetail(DailyDate dailyDate, int requestCode) {
        Intent intent = new Intent(getContext(), CalendarDetailActivity.class);
        intent.putExtra(KEY_DAILYDATE, dailyDate);
        // The detail screen also gets the request code in the extras, so it can tell an added date
        // from an opened one.
        intent.putExtra(CalendarDetailActivity.KEY_REQUEST_CODE, requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void openCalendarMessage(DailyDate dailyDate) {
        Intent intent = new Intent(getContext(), CalendarMessageActivity.class);
        intent.putExtra("key_analysis_date", dailyDate.getAnalysisDate());
        // Opened read-only, and without a result, so nothing returns to onActivityResult.
        intent.putExtra("key_show_only", true);
        startActivity(intent);
    }

    @Override
    public void openMonthPicker() {
        try {
            Bundle args = new Bundle();
            args.putInt("key_month_start", dailyDateMonth.getFrom());
            args.putInt("key_month_end", Integer.parseInt(DateUtil.getCurrentYM()));
            args.putString("key_month_current", calendarHeaderView.getSelectedYearMonth());

            MonthPickerDialog dialog = new MonthPickerDialog();
            dialog.setArguments(args);
            dialog.setTargetFragment(CalendarFragment.this, REQUEST_MONTHPICKER);
            dialog.show(getActivity().getSupportFragmentManager(),"dialog");
        } catch (Exception e) {

        }
    }

    @Override
    public void showDailyDatePopupMenu(final View parent, final DailyDate dailyDate) {
        // The popup menu is disabled while the tutorial is running.
        if (getAsyncLoader(LOADER_CALENDAR_TUTORIAL) != null) {
            return;
        }

        final PopupMenu popupMenu = new PopupMenu(getContext(), parent);
        popupMenu.getMenuInflater().inflate(
                dailyDate.isTutorial() ? R.menu.calendar_menu_tutorial : R.menu.calendar_menu,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.calendar_dailydate_delete) {
                    // Deletion runs only after the user confirms.
                    getBaseUiUtil().defaultSelctableAlert(getString(R.string.calendar_dailydate_delete_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteDailyDateAsyncTask(dailyDate).execute();
                            }
                        });
                }

                if (item.getItemId() == R.id.calendar_dailydate_modify) {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_DAILYDATE, dailyDate);
                    // The date goes into the dialog bundle so it comes back with the modify
                    // result.
                    openDatePicker(bundle, REQUEST_DATEPICKER_MODIFY);
                }

                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {
        openDatePicker(new Bundle(), REQUEST_DATEPICKER_ADD);
    }

    /**
     * Adds the same month bounds as the month picker to the caller's bundle, keeping any entries
     * it already holds. Failures are caught, so no dialog appears.
     */
    private void openDatePicker(Bundle bundle, int requestCode) {
        try {
            bundle.putInt("key_month_start", dailyDateMonth.getFrom());
            bundle.putInt("key_month_end", Integer.parseInt(DateUtil.getCurrentYM()));
            bundle.putString("key_month_current", calendarHeaderView.getSelectedYearMonth());

            CalendarDialog dialog = new CalendarDialog();
            dialog.setArguments(bundle);
            dialog.setTargetFragment(CalendarFragment.this, requestCode);
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        } catch (Exception e) {

        }
    }

    /**
     * Moves a date to a new day. The constructor runs on the caller's thread and removes the old
     * date from the adapter before the background call. The month is reloaded afterwards whether
     * the server call succeeded or not, and errors are not shown.
     */
    private class ModifyDailyDateAsyncTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private final DailyDate dailyDate;
        private CalendarAdapter calendarAdapter;

        public ModifyDailyDateAsyncTask(DailyDate dailyDate) {
            this.dailyDate = dailyDate;
            calendarAdapter = (CalendarAdapter) calendarRecyclerView.getAdapter();
            calendarAdapter.removeDailyDate(dailyDate, false);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Sends the current analysis date and the newly picked one, given as the first
                // execute argument.
                return new AsyncTaskResult<>(CalendarHandler.setAnalysisDate(getContext(),
                        dailyDate.getAnalysisDate(), params[0]));
            } catch (BXTException e){
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            try {
                refreshMonth();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Deletes a date. It is removed from the adapter in onPreExecute for immediate feedback, and
     * the month is reloaded afterwards even when the server call fails.
     */
    private class DeleteDailyDateAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<DailyDate>> {
        private final DailyDate dailyDate;

        public DeleteDailyDateAsyncTask(DailyDate dailyDate) {
            this.dailyDate = dailyDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final CalendarAdapter calendarAdapter = (CalendarAdapter) calendarRecyclerView.getAdapter();
            calendarAdapter.removeDailyDate(dailyDate, true);
        }

        @Override
        protected AsyncTaskResult<DailyDate> doInBackground(Void... params) {
            try {
                CalendarHandler.removeDailyDate(getContext(), dailyDate.getAnalysisDate());
                return new AsyncTaskResult<>(dailyDate);
            } catch (BXTException e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<DailyDate> result) {
            super.onPostExecute(result);
            try {
                refreshMonth();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Adds the date passed first to execute, starting with an empty tag list. The server response
     * is wrapped and discarded, and the task's result is the input date itself.
     */
    private class AddDailyDateAsyncTask extends AsyncTask<DailyDate, Void, AsyncTaskResult<DailyDate>> {

        @Override
        protected AsyncTaskResult<DailyDate> doInBackground(DailyDate... params) {
            try {
                params[0].setTags(new ArrayList<>());

                // server 에도 전송
                new AsyncTaskResult<>(
                        CalendarHandler.addDailyDate(getContext(), params[0].getAnalysisDate()));

                return new AsyncTaskResult<>(params[0]);
            } catch (BXTException e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<DailyDate> result) {
            super.onPostExecute(result);
            if (result.getError() != null) {
                // Needs an exact "alreadyfalse" message, unlike the prefix test in
                // onAsyncLoadFinishError; any other error goes to the general handler with the
                // fragment-finish mode.
                if (result.getBXTError() != null && result.getBXTError().getMessage().equals("alreadyfalse")) {
                    getBaseUiUtil().defaultAlert(getString(R.string.calendar_dailydate_already_exist), BaseUiUtil.NO_FINISH);
                } else {
                    getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.FRAGMENT_FINISH);
                }
                return;
            }

            // The detail screen's result later moves the header to this date's month.
            openCalendarDetail(result.getResult(), REQUEST_CALENDAR_ADD);
        }
    }

    @Override
    public void onTutorialFinish() {
        tutorialDelegate = null;
        deleteAsyncLoader(LOADER_CALENDAR_TUTORIAL);
        refreshMonth();
    }

    public Fragment getTagSearchView() {
        return searchDelegate.getTagSearchView();
    }

    public void setTagSearchView(boolean isVisible) {
        searchDelegate.setTagSearchView(isVisible);
    }
}
