/*
 * Shows a single DailyDate, taken from the launching intent, in a CalendarDetailView, either as a
 * two-step tutorial or with tag editing. Adding a tag puts its view on screen first and then calls
 * the server. If the call succeeds, the tag is added to dailyDate and the title is refreshed; if
 * it fails, the view is removed. Deleting a tag removes it from dailyDate first, and a server
 * failure puts it back. Closing the screen or pressing back returns the date through the result
 * intent. A JavaScript bridge opens the message picker, and a completed pick reloads the web view.
 */
package com.valralin.bxt.ui.sidemenu.calendar.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.valralin.bxt.R;
import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.model.DailyDateTag;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarFragment;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarTutorialDelegate;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarTutorialListener;
import com.valralin.bxt.ui.sidemenu.calendar.message.CalendarMessageActivity;
import com.valralin.bxt.ui.widget.calendar.CalendarTagView;
import com.valralin.bxt.ui.widget.calendar.detail.CalendarDetailListener;
import com.valralin.bxt.ui.widget.calendar.detail.CalendarDetailView;
import com.valralin.bxt.ui.widget.webview.BaseRequestBridge;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;

public class CalendarDetailActivity extends BaseActivity<String> implements CalendarDetailListener, View.OnClickListener, CalendarTutorialListener {

    private static final String TAG = LogUtils.makeLogTag(CalendarDetailActivity.class);

    /**
     * Intent key for the launching request code, which selects tutorial, add or normal detail mode
     * in onCreate.
     */
    public static final String KEY_REQUEST_CODE = "key_request_code";

    /**
     * Request code for CalendarMessageActivity, handled in onActivityResult.
     */
    private static final int REQUEST_SELECT_MESSAGE = 0;

    // 기념일 데이터
    public static final String KEY_DAILYDATE = "key_dailydate";

    private CalendarDetailView calendarDetailView;
    /** 포커스 키보드 감지 View */
    private View detectKeyboardLayout;
    /** 현재 Detail DailyDate */
    private DailyDate dailyDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing here leaves calendarDetailView null, which is why onDestroy checks for it.
        if (getIntent() == null || !getIntent().hasExtra(KEY_DAILYDATE)) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // A missing request code reads as REQUEST_CALENDAR_DETAIL, the normal detail path.
        int requestCode = intent.getIntExtra(KEY_REQUEST_CODE, CalendarFragment.REQUEST_CALENDAR_DETAIL);

        setContentView(R.layout.activity_calendar_detail);

        dailyDate = getIntent().getParcelableExtra(KEY_DAILYDATE);
        // The date's color string sets the background; Color.parseColor throws on a string it
        // can't parse.
        contentView.setBackgroundColor(Color.parseColor(dailyDate.getColor()));

        detectKeyboardLayout = findViewById(R.id.calendar_detail_keyboard_layout);

        calendarDetailView = (CalendarDetailView) findViewById(R.id.calendar_detailstate_view);
        findViewById(R.id.calendar_detail_close_layout).setOnClickListener(this);

        // The tutorial branch returns early, so no tags, request bridge or initial view state are
        // set up.
        if(requestCode == CalendarTutorialDelegate.REQUEST_CALENDAR_TUTORIAL_DETAIL) {
            new CalendarTutorialDelegate(this, null).setDetailTutorialLayout(calendarDetailView, dailyDate, this);

            return;
        }

        calendarDetailView.setDailyDateTags(dailyDate, new CalendarRequestBridge(this), this);

        // The view starts in add mode only when the request code is REQUEST_CALENDAR_ADD.
        calendarDetailView.setInitViewState(detectKeyboardLayout, requestCode == CalendarFragment.REQUEST_CALENDAR_ADD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(calendarDetailView != null) calendarDetailView.clear(detectKeyboardLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled message pick does not reload the web view.
        if(resultCode == RESULT_CANCELED) return;

        switch (requestCode) {

            case REQUEST_SELECT_MESSAGE:
                calendarDetailView.reloadWebView();
                break;

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calendar_detail_close_layout:
                // When the detail view handles back itself, the keyboard is hidden and the base
                // state restored, and the activity stays open.
                if(calendarDetailView.onBackPressed()) {
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(findViewById(R.id.calendar_detail_tagbtn).getWindowToken(), 0);
                    onKeyboardHide();

                    break;
                }

                setResultWithChanged();
                finish();
                break;
        }
    }

    @Override
    public void onKeyboardShow() {
        calendarDetailView.setAddViewState(detectKeyboardLayout);
    }

    @Override
    public void onKeyboardHide() {
        calendarDetailView.setBaseViewState();
    }

    @Override
    public boolean onClickActionDone(String tag) {
        // Returns false when the tag is rejected, true when an add request has started.
        if(tag.length() == 0 || "".equals(tag)) return false;

        // At most 20 tags per date, and the check runs before the length check.
        if(dailyDate.getTags().size() >= 20) {
            getBaseUiUtil().defaultAlert(getString(R.string.calendar_tag_max_count), BaseUiUtil.NO_FINISH);
            return false;
        }

        // A tag longer than 15 characters is rejected, e.g. 16 characters shows the max-length
        // alert.
        if(tag.length() > 15) {
            getBaseUiUtil().defaultAlert(getString(R.string.calendar_tag_max_length), BaseUiUtil.NO_FINISH);
            return false;
        }

        new AddTagTask(tag).execute();
        return true;
    }

    @Override
    public void onClickDelete(int hashcode) {
        // Tags are matched by hashCode, and only the first match is removed.
        for(int i=0; i<dailyDate.getTags().size(); i++) {
            DailyDateTag dailyDateTag = dailyDate.getTags().get(i);

            if(dailyDateTag.hashCode() == hashcode) {
                // The tag leaves dailyDate before the request; its text and index go to the task
                // as strings.
                new RemoveTagTask(dailyDateTag, i).execute(dailyDate.getTags().remove(i).getTag(), String.valueOf(i));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, so it is in place when the activity finishes.
        setResultWithChanged();

        super.onBackPressed();
    }

    @Override
    public void onTutorialFinish() {
        // Ends the activity once the detail tutorial's coach finishes.
        finish();
    }

    private void setResultWithChanged() {
        // Tutorial dates report RESULT_ASK_TUTORIAL_DELETE instead of RESULT_OK. The intent carries
        // the possibly updated date back.
        setResult(dailyDate.isTutorial() ? CalendarFragment.RESULT_ASK_TUTORIAL_DELETE : RESULT_OK,
                getIntent().putExtra(KEY_DAILYDATE, dailyDate));
    }

    /**
     * Methods on this object can be called from page JavaScript in the detail web view.
     */
    public class CalendarRequestBridge extends BaseRequestBridge {

        public CalendarRequestBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void openMessageDialog(final String analysisDate) {
            // JavaScript-interface calls arrive off the UI thread, so the activity is started from
            // a post to the view.
            calendarDetailView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(CalendarDetailActivity.this, CalendarMessageActivity.class);
                        intent.putExtra("key_analysis_date", analysisDate);
                        startActivityForResult(intent, REQUEST_SELECT_MESSAGE);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    // 태그 추가 요청
    private class AddTagTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private final DailyDateTag dailyDateTag;
        private final CalendarTagView calendarTagView;

        /**
         * Runs on the calling thread and shows the tag view at once, before the server has
         * answered.
         */
        public AddTagTask(String tag) {
            this.dailyDateTag = new DailyDateTag(tag);

            calendarTagView = calendarDetailView.addDailyDateTag(dailyDateTag);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Sends the date's analysis date and the tag text, off the UI thread.
                String result = CalendarHandler.addDailyDateTag(CalendarDetailActivity.this, dailyDate.getAnalysisDate(), dailyDateTag.getTag());
                return new AsyncTaskResult<>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                if (result.getError() != null) {
                    calendarDetailView.removeDailyDateTag(calendarTagView);

                    // The server message tagfalse shows a specific alert and keeps the screen
                    // open; any other error finishes the activity.
                    if(result.getBXTError() != null && "tagfalse".equals(result.getBXTError().getMessage())) {
                        getBaseUiUtil().defaultAlert(getString(R.string.calendar_tag_false), BaseUiUtil.NO_FINISH);
                    } else {
                        getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                    }
                    return;
                }

                DailyDate resultDailyDate = CalendarHandler.convertDailyDate(result.getResult());
                if(resultDailyDate != null) {
                    dailyDate.setSubject(resultDailyDate.getSubject());
                    // Backslashes are escaped first so later escapes are not doubled; e.g. It's
                    // becomes changeTitle('It\'s').
                    calendarDetailView.executeJavascript("javascript:changeTitle('"
                            + resultDailyDate.getSubject().replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"") + "')");
                }

                DailyDateTag resultDailyDateTag = CalendarHandler.convertDailyDateTag(result.getResult());
                // The server's tag, not the typed one, is stored and shown.
                dailyDate.getTags().add(resultDailyDateTag);

                calendarTagView.updateDailyDateTag(resultDailyDateTag);
            } catch (Exception e) {
                // A failure while parsing the result also removes the shown tag and finishes the
                // activity.
                calendarDetailView.removeDailyDateTag(calendarTagView);
                getBaseUiUtil().exceptionHandler(e, BaseUiUtil.ACTIVITY_FINISH);
            }
        }
    }

    // 태그 삭제 요청
    private class RemoveTagTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private final DailyDateTag dailyDateTag;
        private final int index;

        public RemoveTagTask(DailyDateTag dailyDateTag, int index) {
            this.dailyDateTag = dailyDateTag;
            // Where the tag sat in dailyDate when it was removed, used to put it back on failure.
            this.index = index;
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // params carry the tag text and its index as a string.
                String result = CalendarHandler.removeDailyDateTag(CalendarDetailActivity.this, dailyDate.getAnalysisDate(), params[0], params[1]);
                return new AsyncTaskResult<>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // Success needs no work here, because onClickDelete already took the tag out of
            // dailyDate.
            try {
                if (result.getError() != null) {
                    // On failure an alert is shown, and the tag already removed from
                    // dailyDate is put back.
                    dailyDate.getTags().add(Math.min(index, dailyDate.getTags().size()), dailyDateTag);
                    // Math.min keeps the insert index in range: removed at 3 with the list now at
                    // size 2 puts the tag at 2. NO_FINISH keeps the screen open.
                    getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.NO_FINISH);
                    return;
                }

            } catch (Exception e) {
            }
        }
    }
}
