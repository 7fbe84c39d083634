/*
 * Shows the calendar entries that match a search tag carried in the launching intent, in a list
 * backed by CalendarAdapter. onCreate checks for the tag, builds the list, turns on the loading
 * indicator and starts a loader whose background step calls CalendarHandler.findDailyDate and
 * wraps either the string result or a BXTException. onLoadFinished hides the indicator, then
 * either hands the error to the exception handler with the finish flag or converts the result to a
 * DailyDateMonth and fills the adapter. Among the adapter callbacks, only openCalendarDetail does
 * any work; onActivityResult merges the entry that the detail screen returns back into the same
 * adapter.
 */
package com.valralin.bxt.ui.sidemenu.calendar.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.business.network.NetLoader;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.model.DailyDateMonth;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarAdapter;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarAdapterListener;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarFragment;
import com.valralin.bxt.ui.sidemenu.calendar.detail.CalendarDetailActivity;
import com.valralin.bxt.ui.widget.ABBack;
import com.valralin.bxt.ui.widget.calendar.CalendarItemAnimator;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;

public class CalendarSearchActivity extends BaseActivity<String> implements CalendarAdapterListener {
    private static final String TAG = LogUtils.makeLogTag(CalendarSearchActivity.class);

    private static final int LOADER_CALENDAR_SEARCH = 0;

    public final static String KEY_SEARCH_TAG = "searchTag";

    private RecyclerView calendarSearchView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the tag there is nothing to search, so the screen closes before any layout is
        // set; the return stops the rest of onCreate, which reads the extra, from running.
        if (getIntent() == null || getIntent().hasExtra(KEY_SEARCH_TAG) == false) {
            finish();
            return;
        }

        setContentView(R.layout.activity_calendar_search_result);

        enableActionbar();

        this.calendarSearchView = (RecyclerView)contentView.findViewById(R.id.calendar_search_view);
        this.calendarSearchView.setLayoutManager(new LinearLayoutManager(this));
        this.calendarSearchView.setItemAnimator(new CalendarItemAnimator());
        // The activity is both the context and the CalendarAdapterListener, so list actions come
        // back into openCalendarDetail and the empty callbacks below.
        this.calendarSearchView.setAdapter(new CalendarAdapter(this, this));

        // The indicator stays on until onLoadFinished turns it off, on success and on error alike.
        showBaseLoading(true);
        // The intent extras, which hold the tag checked above, go to the loader start under this
        // id; onCreateLoader reads the tag from its args.
        initAsyncLoader(LOADER_CALENDAR_SEARCH, getIntent().getExtras());
    }

    /**
     * Puts a back-style bar in the toolbar, titled with the search tag; the home button closes
     * this screen.
     */
    private void enableActionbar(){
        setActionToolBar(new ABBack(this));

        getActionToolBarContent().setTitle(getIntent().getExtras().getString(KEY_SEARCH_TAG));
        homeBtnIcon.setImageResource(R.drawable.icon_back);
        homeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled detail screen has nothing to merge, so the list is left as it is.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // REQUEST_CALENDAR_DETAIL is the only request code openCalendarDetail launches. The
        // returned entry is handed to the adapter to update the list.
        if (requestCode == CalendarFragment.REQUEST_CALENDAR_DETAIL) {
            DailyDate dailyDate = data.getParcelableExtra(CalendarDetailActivity.KEY_DAILYDATE);
            ((CalendarAdapter) (calendarSearchView.getAdapter()))
                .modifyDailyDate(dailyDate);
        }
    }


    @Override
    public void openCalendarDetail(DailyDate dailyDate, int requestCode) {

        // Only REQUEST_CALENDAR_DETAIL opens the detail screen; any other code is ignored.
        switch (requestCode) {
            case CalendarFragment.REQUEST_CALENDAR_DETAIL: {
                Intent intent = new Intent(this, CalendarDetailActivity.class);

                intent.putExtra(CalendarDetailActivity.KEY_DAILYDATE, dailyDate);
                intent.putExtra(CalendarDetailActivity.KEY_REQUEST_CODE, requestCode);
                startActivityForResult(intent, requestCode);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void updateEmptyMonth(boolean isEmpty) {
        // Nothing to do
    }

    @Override
    public void onQuestionDailyDateClick(View view, DailyDate dailyDate, boolean isOpen) {
        // Nothing to do
    }

    @Override
    public void showDailyDatePopupMenu(View view, DailyDate dailyDate) {
        // Nothing to do
    }

    @Override
    public void openCalendarMessage(DailyDate dailyDate) {
        // Nothing to do
    }

    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(int id, final Bundle args) {
        // The background step turns a BXTException into an error result instead of letting it
        // propagate, so onLoadFinished handles both outcomes through one result object.
        NetLoader<String> loader = new NetLoader<String>(this);
        loader.setLoaderObserver(new NetLoader.LoaderObserver<String>() {
            @Override
            public AsyncTaskResult<String> loadInBackground() {
                try {

                    return new AsyncTaskResult<String>(CalendarHandler.findDailyDate(CalendarSearchActivity.this, args.getString(KEY_SEARCH_TAG)));
                } catch (BXTException e) {
                    return new AsyncTaskResult<String>(e);
                }
            }
        });

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
        try {
            showBaseLoading(false);

            // The ACTIVITY_FINISH flag goes to the handler with the error, and the return skips
            // all list setup.
            if (result.getError() != null) {
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }
            // The raw string result is parsed into a month structure, and only its list of daily
            // dates is used.
            DailyDateMonth dailyDateMonth = CalendarHandler.convertDailyDateMonth(result.getResult());
            CalendarAdapter calendarAdapter = ((CalendarAdapter) (calendarSearchView.getAdapter()));
            // The empty view is the layout's own calendar_empty_layout, with the no-match text,
            // and it is set before the dates are given.
            calendarAdapter.setEmptyView(getEmptyLayout(getString(R.string.calendar_search_empty)));
            // The search tag is passed with the dates, read again from the intent extras.
            calendarAdapter.setCalendars(dailyDateMonth.getDailyDates(), getIntent().getExtras().getString(KEY_SEARCH_TAG));
            super.onLoadFinished(loader, result);
        }catch (Exception e){
            // Any exception while showing the result is only logged, and the screen stays as it
            // was; for example, if the conversion throws, the indicator is already hidden and the
            // list stays empty.
            LogUtils.LOGE(TAG, "exception get search result : ", e);
        }

    }

    /**
     * Reuses the view that is already in the content layout instead of inflating a new one, and
     * each call rewrites its text.
     */
    private LinearLayout getEmptyLayout(String emptyDesc){
        LinearLayout empty = (LinearLayout)contentView.findViewById(R.id.calendar_empty_layout);
        ((TextView)empty.findViewById(R.id.calendar_empty_text)).setText(emptyDesc);
        return empty;
    }

}
