/*
 * Shows the calendar messages for one analysis date and lets the user select up to 50 of them to
 * submit. onCreate starts a loader with the intent extras. The loader fetches raw data through
 * CalendarHandler.getMessage, and onLoadFinished turns it into a list that either fills the
 * adapter or shows an empty view. The adapter reports each new selection count back through
 * onClickItemChild, which relabels the submit button. Tapping the button serializes the selected
 * runs to JSON and posts them in a background task; on success the screen finishes with RESULT_OK.
 */
package com.valralin.bxt.ui.sidemenu.calendar.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.business.network.NetLoader;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.CalendarMessage;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.widget.ABBack;
import com.valralin.bxt.util.BaseUiUtil;

import java.util.List;

public class CalendarMessageActivity extends BaseActivity<String> implements CalendarMessageListener, View.OnClickListener {
    /**
     * When true, the submit button is hidden, the title uses the question string, and the adapter
     * hides the row checkboxes.
     */
    public static final String KEY_SHOW_ONLY = "key_show_only";
    /**
     * Read twice: by the loader to fetch messages, and by the submit task as its first argument.
     */
    public static final String KEY_ANALYSIS_DATE = "key_analysis_date";
    /**
     * Id of the only load this screen performs; onCreateLoader turns any other id into an error
     * result.
     */
    public static final int LOADER_GET_MESSAGE = 0;
    private RecyclerView calendarMessageView;
    private TextView calendarMessageSelectBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean showOnly = getIntent().getBooleanExtra(KEY_SHOW_ONLY, false);

        setContentView(R.layout.activity_calendar_message);
        enableActionbar(showOnly);

        calendarMessageView = (RecyclerView) contentView.findViewById(R.id.calendar_message_view);
        calendarMessageView.setLayoutManager(new LinearLayoutManager(this));
        calendarMessageView.setItemAnimator(calendarMessageView.getItemAnimator());

        CalendarMessageAdapter adapter = new CalendarMessageAdapter(this, showOnly);
        adapter.setCalendarListener(this);
        calendarMessageView.setAdapter(adapter);

        calendarMessageSelectBtn = (TextView) contentView.findViewById(R.id.calendar_message_select_text);
        calendarMessageSelectBtn.setVisibility(showOnly ? View.GONE : View.VISIBLE);
        calendarMessageSelectBtn.setOnClickListener(this);
        // The adapter is already attached here, so this sets the "select" label with a count of 0.
        updateMessageSelectBtn(0);
        showBaseLoading(true);
        // The whole extras bundle goes to the loader, which reads KEY_ANALYSIS_DATE from it.
        initAsyncLoader(LOADER_GET_MESSAGE, getIntent().getExtras());
    }

    private void enableActionbar(boolean showOnly) {
        //액션바 설정
        setActionToolBar(new ABBack(this));
        getActionToolBarContent().setTitle(getString(showOnly ? R.string.calendar_message_question : R.string.calendar_message_title));
        homeBtnIcon.setImageResource(R.drawable.icon_back);
        // home 버튼 클릭시 액티비티 종료
        homeBtnLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }

    /**
     * Uses the "selected" string when the count is above 0 and the "select" string otherwise, each
     * formatted with the count. Does nothing if no adapter is attached.
     */
    private void updateMessageSelectBtn(int messageCount) {
        CalendarMessageAdapter adapter = (CalendarMessageAdapter) calendarMessageView.getAdapter();
        if (adapter == null) return;
        calendarMessageSelectBtn.setText(
                getString(
                        messageCount > 0 ? R.string.calendar_message_selected : R.string.calendar_message_select
                        , messageCount
                )
        );
    }

    @Override
    public void onClick(View view) {
        CalendarMessageAdapter adapter = (CalendarMessageAdapter) calendarMessageView.getAdapter();
        if (adapter == null) return;
        // The listener is cleared before the task starts so repeated taps cannot submit twice. It
        // is restored if the submit fails.
        view.setOnClickListener(null);
        // The JSON is a list of lists, one inner list for each run of adjacent selected messages.
        new AddCalendarMessageAsyncTask().execute(
                getIntent().getExtras().getString(KEY_ANALYSIS_DATE),
                new Gson().toJson(adapter.getSelectedCalendarMessages())
        );
    }

    @Override
    public void onClickItemChild(int messageCount) {
        updateMessageSelectBtn(messageCount);
    }

    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(final int loaderId, final Bundle bundle) {
        NetLoader<String> loader = new NetLoader<>(this);
        loader.setLoaderObserver(new NetLoader.LoaderObserver<String>() {
            @Override
            public AsyncTaskResult<String> loadInBackground() {
                try {
                    if (loaderId == LOADER_GET_MESSAGE)
                        return new AsyncTaskResult<String>(
                                CalendarHandler.getMessage(CalendarMessageActivity.this, bundle.getString(KEY_ANALYSIS_DATE))
                        );
                    else throw new BXTException("loaderidfalse");
                } catch (BXTException e) {
                    return new AsyncTaskResult<>(e);
                }
            }
        });
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        // crash fail safe
        try {
            showBaseLoading(false);
            // An error, or an empty list, returns from inside the try block. In those cases
            // super.onLoadFinished is skipped; it runs only after a successful fill or a swallowed
            // exception.
            if (data.getError() != null) {
                getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }
            CalendarMessageAdapter adapter = (CalendarMessageAdapter) calendarMessageView.getAdapter();
            List<CalendarMessage> calendarMessages = CalendarHandler.convertCalendarMessageSet(data.getResult());
            if (calendarMessages.size() == 0) {
                setEmptyView();
                return;
            }
            adapter.setCalendarMessages(calendarMessages);
            // The count comes from flags already set on the loaded messages, not from zero.
            updateMessageSelectBtn(adapter.getSelectedCalendarMessageCount());
        }catch (Exception ignored){}
        super.onLoadFinished(loader, data);
    }

    /**
     * Each call adds another empty view to calendar_message_layout.
     */
    public void setEmptyView() {
        ViewGroup wrapLayout = (ViewGroup) findViewById(R.id.calendar_message_layout);
        View empty = LayoutInflater.from(this).inflate(R.layout.loading_empty, wrapLayout, false);
        empty.setVisibility(View.VISIBLE);
        ((TextView) empty.findViewById(R.id.loading_empty_textview)).setText(getString(R.string.calendar_message_empty));
        wrapLayout.addView(empty);
    }

    private class AddCalendarMessageAsyncTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        @Override
        protected AsyncTaskResult<String> doInBackground(String... strings) {
            try {
                new AsyncTaskResult<>(
                        CalendarHandler.setMessage(CalendarMessageActivity.this, strings[0], strings[1])
                );
                // On success the result carries the analysis date that was passed in, not the
                // value returned by setMessage.
                return new AsyncTaskResult<>(strings[0]);
            } catch (BXTException e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            try {
                if (result.getError() != null) {
                    // Puts back the click listener that onClick removed, so the user can try
                    // again.
                    calendarMessageSelectBtn.setOnClickListener(CalendarMessageActivity.this);
                    getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }catch (Exception ignored){}
        }
    }
}
