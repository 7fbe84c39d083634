/*
 * Runs one of three server analyses behind a full-screen loading view and then hands off the
 * outcome. The intent extras choose the task: a report analysis for a Report.Type, a
 * keyword-history analysis for a month, or a migration from a file URI. Each AsyncTask starts its
 * analysis through a handler, then polls its status in a loop that is paced by a rotating tip text
 * and sends progress to changeGingerAndSlide on the UI thread. The volatile isTaskStop flag, set
 * in onDestroy, ends every loop with a "task_stop" error, which post-execution ignores. Reports
 * open CardDetailActivity, and its results can restart analysis. The other two tasks finish, and
 * the keyword task sets a result first.
 */
package com.valralin.bxt.ui.main;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.GingerTalkPoolHandler;
import com.valralin.bxt.business.KeywordHistoryHandler;
import com.valralin.bxt.business.MigrationHandler;
import com.valralin.bxt.business.ReportHandler;
import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

public class AnalyzeActivity extends BaseActivity<Void> {

    private static final String TAG = LogUtils.makeLogTag(AnalyzeActivity.class);

    /**
     * Only one task starts, chosen in this order: a Report.Type in the intent wins over
     * "keyword_month", which wins over "migration_file". If none is present, no loading is shown
     * and backpressStringRsc stays 0, so back press behaves normally.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyze);

        if(getIntent() == null) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            return;
        }

        // EnumUtil reads the enum from the intent and yields null when the intent carries none,
        // which moves the choice on to the other extras.
        Report.Type reportType = EnumUtil.deserialize(Report.Type.class).from(getIntent());

        if(reportType != null) {
            showFullLoading(true);
            // The "cardId" extra becomes the task's single argument. The task then sees
            // period.length == 1 even when the value is null, so CHANGE or STABILITY opened this
            // way take the length guard in doInBackground.
            String reportId = null;
            if(getIntent() != null && getIntent().hasExtra("cardId")) {
                reportId = getIntent().getStringExtra("cardId");
            }
            // Set before the task starts, so a back press during loading asks for confirmation
            // instead of leaving at once.
            backpressStringRsc = R.string.dialog_analyze_report_backpress;
            new AnalyzeReportTask(EnumUtil.deserialize(Report.Type.class).from(getIntent())).execute(reportId);
        } else if(getIntent().hasExtra("keyword_month")) {
            showFullLoading(true);
            backpressStringRsc = R.string.dialog_analyze_keyword_backpress;
            // The month string reaches doInBackground as strings[0] and is returned later as
            // "analyzed_month".
            new AnalyzeKeywordHistoryTask().execute(getIntent().getStringExtra("keyword_month"));
        } else if(getIntent().hasExtra("migration_file")) {
            showFullLoading(true);
            backpressStringRsc = R.string.dialog_analyze_migration_backpress;
            String fileUri = getIntent().getStringExtra("migration_file");
            // Kept as a string here; the upload thread turns it into a Uri with Uri.parse.
            new AnalyzeMigrationTask().execute(fileUri);
        }
    }

    @Override
    public void onDestroy() {
        // The flag is read by the background loop only at the top of each pass. A loop that is
        // sleeping or waiting on a handler call stops after at most one more pass, then throws
        // "task_stop".
        isTaskStop = true;
        showFullLoading(false);
        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // BACK PRESS
    ////////////////////////////////////////////////////////////////////////////////

    private int backpressStringRsc;

    @Override
    public void onBackPressed() {
        // Zero means onCreate started no task, so the default back behaviour applies.
        if(backpressStringRsc == 0) {
            super.onBackPressed();
            return;
        }

        // Pressing the positive button finishes the activity. Its onDestroy then sets isTaskStop,
        // which stops the running loop.
        getBaseUiUtil().defaultSelctableAlert(getString(backpressStringRsc), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Takes two shapes of progress. ("delayMessage", text) shows the notification panel and puts
     * the text in it. Any other call puts its first element on the full loading view. For example,
     * ("delayMessage", "slow") fills the panel, while ("tip") replaces the loading text.
     */
    private void changeGingerAndSlide(String... currentTip) {
        if(currentTip[0].equals("delayMessage") && currentTip.length == 2) {
            // showedSlidingPopup makes the slide-down animation run only on the first delay
            // message. Later messages only update the text.
            if(!showedSlidingPopup) {
                RelativeLayout wrapperLayout = (RelativeLayout) contentView.findViewById(R.id.analyze_loading_notification_wrapper_layout);
                LinearLayout mainLayout = (LinearLayout) contentView.findViewById(R.id.analyze_loading_notification_layout);

                Animator introLoadingSlideDownAnimator = AnimatorUtil.getIntroLoadingSlideDownAnimator(AnalyzeActivity.this, wrapperLayout, mainLayout);
                introLoadingSlideDownAnimator.start();
                showedSlidingPopup = true;
            }
            TextView delayMessageTv = (TextView) contentView.findViewById(R.id.analyze_loading_notification_textview);

            // Each unfinished poll after the second resends the same delay message, so an
            // unchanged text is not set again.
            if(currentTip[1].equals(delayMessageTv.getText().toString())) {
                return;
            }

            delayMessageTv.setText(currentTip[1]);
        } else {
            changeFullLoadingText(currentTip[0]);
        }
    }

    /**
     * isTaskStop is written on the UI thread and read by the background loops, so it is volatile
     * for the write to be seen. showedSlidingPopup is touched only from onProgressUpdate on the UI
     * thread.
     */
    private volatile boolean isTaskStop = false;
    private boolean showedSlidingPopup = false;

    ////////////////////////////////////////////////////////////////////////////////
    // Activity Result
    ////////////////////////////////////////////////////////////////////////////////

    private static final int REQUEST_POLL = 0;
    /**
     * These request codes tell the two CardDetailActivity launches apart: callReportPoll uses
     * REQUEST_POLL and callReportActivity uses REQUEST_REPORT.
     */
    private static final int REQUEST_REPORT = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child or one that returns no data ends this screen too, whichever request it
        // was.
        if(resultCode == RESULT_CANCELED || data == null) {
            this.finish();
        } else {
            if(requestCode == REQUEST_REPORT) {
                Report.Type reportType = EnumUtil.deserialize(Report.Type.class).from(data);

                // Only CHANGE and STABILITY can come back from the report screen asking for a new
                // analysis. Any other report type falls through to the store check.
                if(Report.Type.CHANGE.equals(reportType)
                        || Report.Type.STABILITY.equals(reportType)) {

                    // Both periods must be present and non-null. Otherwise an unknown-error alert
                    // is shown with ACTIVITY_FINISH.
                    if(data.hasExtra("period1")
                            && data.hasExtra("period2")
                            && data.getStringExtra("period1") != null
                            && data.getStringExtra("period2") != null) {

                        // Passing exactly two periods gets past the period.length != 2 guard, so
                        // the analysis and polling path runs.
                        new AnalyzeReportTask(reportType).execute(data.getStringExtra("period1"),
                                data.getStringExtra("period2"));
                    } else {
                        getBaseUiUtil().defaultAlert(getString(R.string.err_unknown), BaseUiUtil.ACTIVITY_FINISH);
                    }
                } else if(BXTConfig.SideMenu.STORE.equals(EnumUtil.deserialize(BXTConfig.SideMenu.class).from(data))) {
                    callStore();
                }
            } else if(requestCode == REQUEST_POLL) {
                showFullLoading(true);
                // execute() with no arguments gives period an empty array, so this restart relies
                // on the report type the poll screen returned.
                new AnalyzeReportTask(EnumUtil.deserialize(Report.Type.class).from(data)).execute();
            }
        }

    }

    /**
     * use onActivityResult()
     */
    private void callStore() {
        // Returns RESULT_OK with "call_store" = true to the activity that started this one, then
        // finishes. Callers in the tasks reach this from their store prompts.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("call_store", true);
        setResult(Activity.RESULT_OK, returnIntent);
        this.finish();
    }

    /**
     * With a null reportId the detail screen gets DetailType.REPORT. Otherwise it gets
     * REPORT_BY_ID plus a "reportId" extra. The type always travels as its enum name string.
     */
    private void callReportActivity(Report.Type reportType, String reportId) {
        Intent intent = new Intent(AnalyzeActivity.this, CardDetailActivity.class);
        intent.putExtra("reportType", reportType.name());
        if(reportId == null) {
            EnumUtil.serialize(CardDetailActivity.DetailType.REPORT).to(intent);
        } else {
            EnumUtil.serialize(CardDetailActivity.DetailType.REPORT_BY_ID).to(intent);
            intent.putExtra("reportId", reportId);
        }
        startActivityForResult(intent, REQUEST_REPORT);
    }

    /**
     * Opens a POLL report. When it returns under REQUEST_POLL, onActivityResult restarts the
     * report analysis with the type in the returned data.
     */
    private void callReportPoll() {
        Intent intent = new Intent(AnalyzeActivity.this, CardDetailActivity.class);
        EnumUtil.serialize(CardDetailActivity.DetailType.REPORT).to(intent);
        intent.putExtra("reportType", Report.Type.POLL.name());
        startActivityForResult(intent, REQUEST_POLL);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Analyze Report
    ////////////////////////////////////////////////////////////////////////////////

    private class AnalyzeReportTask extends AsyncTask<String, String, AsyncTaskResult<AnalysisStatus>> {
        /**
         * Fixed for the task's lifetime. It picks the branch in doInBackground and the alert texts
         * in onPostExecute.
         */
        private Report.Type reportType;

        public AnalyzeReportTask(Report.Type reportType) {
            this.reportType = reportType;
        }

        /**
         * The first group of types needs no server analysis and returns an empty AnalysisStatus at
         * once. CHANGE and STABILITY with other than two periods do the same. EMOTION, CHANGE,
         * STABILITY and CONVERSATION_PROBLEM start an analysis and poll it. Any other type throws
         * BXTException(400, "analyzed_false"). Every exception is wrapped in the result, not
         * rethrown.
         */
        @Override
        protected AsyncTaskResult<AnalysisStatus> doInBackground(String... period) {
            try {
                if(reportType.equals(Report.Type.ATTACHMENT_STYLE)
                    || reportType.equals(Report.Type.CHEATING)
                    || reportType.equals(Report.Type.MOVIE_THERAPY)
                    || reportType.equals(Report.Type.SEX_SATISFACTION)
                    || reportType.equals(Report.Type.SEXUAL_FEELING1)
                    || reportType.equals(Report.Type.SEXUAL_FEELING2)
                    || reportType.equals(Report.Type.LOVE_CONVERSATION)
                    || reportType.equals(Report.Type.LONGTERM)
                    || reportType.equals(Report.Type.LOVE_TYPE)
                    || reportType.equals(Report.Type.CAT_SEX)
                    || reportType.equals(Report.Type.ABILITY_OF_CONFESSION)
                    || reportType.equals(Report.Type.IDEAL_TYPE)
                        ) {
                    return new AsyncTaskResult<AnalysisStatus>(new AnalysisStatus());
                } else if((reportType.equals(Report.Type.CHANGE) || reportType.equals(Report.Type.STABILITY)) && period.length != 2) {
                        return new AsyncTaskResult<AnalysisStatus>(new AnalysisStatus());
                } else if(reportType.equals(Report.Type.EMOTION)
                            || reportType.equals(Report.Type.CHANGE)
                            || reportType.equals(Report.Type.STABILITY)
                            || reportType.equals(Report.Type.CONVERSATION_PROBLEM)
                        ) {
                    // Starts the analysis. The returned status supplies the id for polling, and
                    // the loop polls before it checks for completion.
                    AnalysisStatus response = ReportHandler.doAnalyze(AnalyzeActivity.this, reportType, period);

                    int count = 0;

                    while (!isTaskStop) {
                        long startTime = System.currentTimeMillis();
                        response = ReportHandler.getAnalysisStatus(AnalyzeActivity.this, response.getId());

                        if(ReportHandler.isAnalysisDone(response)) {
                            return new AsyncTaskResult<AnalysisStatus>(response);
                        }
                        count = count + 1;
                        // The delay message is sent from the third unfinished poll onward, so
                        // quick analyses never show the panel.
                        if(count > 2 && response.getDelayMessage() != null) {
                            publishProgress("delayMessage", response.getDelayMessage());
                        }
                        String currentGingerTalk = GingerTalkPoolHandler.getGingerTalk(AnalyzeActivity.this);
                        publishProgress(currentGingerTalk);
                        // Each pass takes about 3 s plus 30 ms per tip character. For a
                        // 20-character tip and a 400 ms poll: 3000 − 400 + 600 = 3200 ms of sleep.
                        // For a 10-character tip and a 4000 ms poll: 3000 − 4000 + 300 = −700, so
                        // there is no sleep and the next poll follows at once.
                        long gingerTalkTime = currentGingerTalk.length() * 30;
                        long resultTime = (System.currentTimeMillis() - startTime);
                        long delayedTime = 3000L - resultTime + gingerTalkTime;

                        if(delayedTime > 0L) {
                            Thread.sleep(delayedTime);
                        }
                    }

                    // Reached only after isTaskStop is set; onPostExecute returns silently on this
                    // message.
                    throw new BXTException("task_stop");
                } else {
                    throw new BXTException(400, "analyzed_false");
                }
            } catch (Exception e) {
                // Handler failures, the guard exceptions above and InterruptedException from sleep
                // all become the result's error.
                return new AsyncTaskResult<AnalysisStatus>(e);
            }
        }

        @Override
        protected void onProgressUpdate(String... currentMessage) {
            super.onProgressUpdate(currentMessage);
            changeGingerAndSlide(currentMessage);
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<AnalysisStatus> result) {
            super.onPostExecute(result);

            // The activity may be closing by the time the task ends, so no dialog or navigation is
            // started then.
            if(isFinishing()) {
                return;
            }

            if (result.getError() != null) {
                if(result.getBXTError() != null) {
                    // Known server error messages are matched exactly, except
                    // "alreadyanalyzedfalse", which is a prefix match. Each matched case returns,
                    // and unmatched ones fall to exceptionHandler below.
                    if(result.getBXTError().getMessage().equals("task_stop")) {
                        return;
                    } else if(result.getBXTError().getMessage().equals("emotionhistoryfalse")
                            || result.getBXTError().getMessage().equals("emotionhistoryexpiredfalse")) {
                        // A missing emotion history goes straight to the poll screen. An expired
                        // one first shows an alert whose OK opens it.
                        if(result.getBXTError().getMessage().equals("emotionhistoryexpiredfalse")) {
                            getBaseUiUtil().defaultAlert(getString(R.string.err_emotionhistoryexpiredfalse), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if(isFinishing()) {
                                        return;
                                    }
                                    callReportPoll();
                                }
                            });
                        } else {
                            callReportPoll();
                        }
                        return;
                    } else if(result.getBXTError().getMessage().startsWith("alreadyanalyzedfalse")) {
                        // This message carries a report id after a tab. For
                        // "alreadyanalyzedfalse\tabc", split gives "abc", and the existing report
                        // opens by id. STABILITY gets its own alert text.
                        getBaseUiUtil().defaultAlert(getString((Report.Type.STABILITY.equals(reportType)) ? R.string.err_alreadyanalyzedfalse_stability : R.string.err_alreadyanalyzedfalse), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(isFinishing()) {
                                    return;
                                }
                                callReportActivity(reportType, result.getBXTError().getMessage().split("\t")[1]);
                            }
                        });
                        return;
                    } else if(result.getBXTError().getMessage().equals("zeroconversationfalse")) {
                        // OK closes the screen; STABILITY uses a separate text from the other
                        // types.
                        getBaseUiUtil().defaultAlert(getString((Report.Type.STABILITY.equals(reportType)) ? R.string.err_zeroconversationfalse_stability :  R.string.err_zeroconversationfalse), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(isFinishing()) {
                                    return;
                                }
                                finish();
                                dialogInterface.dismiss();
                            }
                        });
                        return;
                    } else if(result.getBXTError().getMessage().equals("emotionreportexpiredfalse")) {
                        getBaseUiUtil().defaultAlert(getString(R.string.err_emotionreportexpiredfalse), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(isFinishing()) {
                                    return;
                                }
                                finish();
                                dialogInterface.dismiss();
                            }
                        });
                        return;
                    } else if(result.getBXTError().getMessage().equals("availabledatesfalse")) {
                        // CONVERSATION_PROBLEM gets its own unavailable-dates text; every other
                        // type shares one.
                        int stringRsc = Report.Type.CONVERSATION_PROBLEM.equals(reportType) ? R.string.err_availabledatesfalse_conversation_problem : R.string.err_availabledatesfalse;

                        getBaseUiUtil().defaultAlert(getString(stringRsc), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(isFinishing()) {
                                    return;
                                }
                                finish();
                                dialogInterface.dismiss();
                            }
                        });
                        return;
                    } else if(result.getBXTError().getMessage().equals("energyfalse")) {
                        // Offers the store. Confirming calls callStore, which returns "call_store"
                        // and finishes. ACTIVITY_FINISH is passed as well.
                        getBaseUiUtil().defaultSelctableAlert(getString(StringConvertUtil.getShortageEnergy(AnalyzeActivity.this)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(isFinishing()) {
                                    return;
                                }
                                callStore();
                                dialogInterface.dismiss();
                            }
                        }, BaseUiUtil.ACTIVITY_FINISH);
                        return;
                    }
                }
                // Any other error, whether it is a BXTException or not, goes to the shared
                // handler, which is told to finish the activity.
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }

            if(result.getResult() != null) {
                // On success the status's report id picks the detail mode. A null id opens
                // DetailType.REPORT, as does the empty status from the no-analysis branches.
                callReportActivity(reportType, result.getResult().getReportId());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // KeywordTask
    ////////////////////////////////////////////////////////////////////////////////

    private class AnalyzeKeywordHistoryTask extends AsyncTask<String, String, AsyncTaskResult<AnalysisStatus>> {
        /**
         * Written in doInBackground and read on the UI thread by doneAnalyze after the task
         * completes.
         */
        private String month;
        @Override
        protected AsyncTaskResult<AnalysisStatus> doInBackground(String... strings) {
            try {
                month = strings[0];
                AnalysisStatus analysisStatus = KeywordHistoryHandler.doAnalyzeKeywordHistory(AnalyzeActivity.this, month);

                int count = 0;

                while (!isTaskStop) {
                    long startTime = System.currentTimeMillis();
                    analysisStatus = KeywordHistoryHandler.getAnalysisStatus(AnalyzeActivity.this, analysisStatus.getId());

                    // The loop ends only when this returns true or isTaskStop is set.
                    if(KeywordHistoryHandler.isAnalysisDoneAndSetLoadingTip(analysisStatus)) {
                        return new AsyncTaskResult<AnalysisStatus>(analysisStatus);
                    }
                    count = count + 1;
                    if(count > 2 && analysisStatus.getDelayMessage() != null) {
                        publishProgress("delayMessage", analysisStatus.getDelayMessage());
                    }
                    String currentGingerTalk = GingerTalkPoolHandler.getGingerTalk(AnalyzeActivity.this);
                    publishProgress(currentGingerTalk);
                    long gingerTalkTime = currentGingerTalk.length() * 30;
                    long resultTime = (System.currentTimeMillis() - startTime);
                    // Same pacing as the report loop: 3000 ms plus 30 ms per tip character, minus
                    // the time the poll took.
                    long delayedTime = 3000L - resultTime + gingerTalkTime;

                    if(delayedTime > 0L) {
                        Thread.sleep(delayedTime);
                    }
                }
                throw new BXTException("task_stop");
            } catch (Exception e) {
                return new AsyncTaskResult<AnalysisStatus>(e);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            changeGingerAndSlide(values);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<AnalysisStatus> result) {
            super.onPostExecute(result);

            if(isFinishing()) {
                return;
            }

            if (result.getError() != null) {
                if(result.getBXTError() != null) {
                    if(result.getBXTError().getMessage().equals("task_stop")) {
                        return;
                    } else if(result.getBXTError().getMessage().equals("energyfalse")) {
                        getBaseUiUtil().defaultSelctableAlert(getString(StringConvertUtil.getShortageEnergy(AnalyzeActivity.this)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callStore();
                                dialogInterface.dismiss();
                            }
                        }, BaseUiUtil.ACTIVITY_FINISH);
                        return;
                    } else if(result.getBXTError().getMessage().equals("alreadyanalyzedfalse")) {
                        doneAnalyze();
                        return;
                    }
                }
                // Any error not matched above goes to the shared handler with ACTIVITY_FINISH.
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }

            if(result.getResult() != null) {
                doneAnalyze();
            }
        }

        /**
         * Hands "analyzed_month" back with RESULT_OK so the starting activity knows which month is
         * ready, then closes.
         */
        private void doneAnalyze() {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("analyzed_month", month);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Analyze Migration
    ////////////////////////////////////////////////////////////////////////////////

    private class AnalyzeMigrationTask extends AsyncTask<String, String, AsyncTaskResult<AnalysisStatus>> {

        /**
         * Both fields are written by the upload thread and read by the polling loop, so they are
         * volatile. The exception stays null unless the upload throws.
         */
        private volatile Exception sendKakaotalkFileException = null;
        private volatile AnalysisStatus analysisStatus = null;

        @Override
        protected AsyncTaskResult<AnalysisStatus> doInBackground(final String... params) {
            try {
                // upload runs on its own thread while this loop polls the analysis status
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            analysisStatus = MigrationHandler.sendKakaoFile(AnalyzeActivity.this, Uri.parse(params[0]));
                        } catch (Exception e) {
                            sendKakaotalkFileException = e;
                        }
                    }
                }).start();

                int count = 0;

                while (!isTaskStop) {
                    if(sendKakaotalkFileException != null) {
                        // Rethrowing hands the upload's failure to the catch below, so it becomes
                        // the task's error result.
                        throw sendKakaotalkFileException;
                    }

                    long startTime = System.currentTimeMillis();
                    // Null until the upload returns. count only rises after that, so the delay
                    // message starts from the third poll after upload, not the third pass.
                    if(analysisStatus != null) {
                        analysisStatus = MigrationHandler.getAnalysisStatus(AnalyzeActivity.this, analysisStatus.getId());

                        if(MigrationHandler.isAnalysisDoneAndSetLoadingTip(analysisStatus)) {
                            return new AsyncTaskResult<AnalysisStatus>(analysisStatus);
                        }
                        count = count + 1;
                        if(count > 2 && analysisStatus.getDelayMessage() != null) {
                            publishProgress("delayMessage", analysisStatus.getDelayMessage());
                        }
                    }
                    String currentGingerTalk = GingerTalkPoolHandler.getGingerTalk(AnalyzeActivity.this);
                    publishProgress(currentGingerTalk);
                    long gingerTalkTime = currentGingerTalk.length() * 30;
                    long resultTime = (System.currentTimeMillis() - startTime);
                    // Pacing matches the other loops. Before the upload returns, resultTime covers
                    // only the tip lookup, so the sleep is close to 3000 ms plus 30 ms per tip
                    // character.
                    long delayedTime = 3000L - resultTime + gingerTalkTime;

                    if(delayedTime > 0L) {
                        Thread.sleep(delayedTime);
                    }
                }

                // Like the other tasks, a stop request ends here and is ignored after execution.
                throw new BXTException("task_stop");

            } catch (Exception e) {
                return new AsyncTaskResult<AnalysisStatus>(e);
            }
        }

        @Override
        protected void onProgressUpdate(String... currentMessage) {
            super.onProgressUpdate(currentMessage);
            changeGingerAndSlide(currentMessage);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<AnalysisStatus> result) {
            super.onPostExecute(result);

            if(isFinishing()) {
                return;
            }

            if (result.getError() != null) {
                if(result.getBXTError() != null) {
                    if(result.getBXTError().getMessage().equals("task_stop")) {
                        return;
                    } else if(result.getBXTError().getMessage().equals("zeroconversationfalse")) {
                        // OK on these alerts finishes the activity.
                        getBaseUiUtil().defaultAlert(getString(R.string.err_zeroconversationfalse_migration), BaseUiUtil.ACTIVITY_FINISH);
                        return;
                    } else if(result.getBXTError().getMessage().startsWith("alreadyanalyzedfalse")) {
                        // Unlike the report task, the message is not split here; any message
                        // starting with "alreadyanalyzedfalse" gets the same migration alert.
                        getBaseUiUtil().defaultAlert(getString(R.string.err_alreadyanalyzedfalse_migration), BaseUiUtil.ACTIVITY_FINISH);
                        return;
                    }
                }
                // Any other failure, including one rethrown from the upload thread, goes to the
                // shared handler.
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }

            if(result.getResult() != null) {
                // A finished migration closes the screen without setting a result.
                finish();
            }
        }
    }

}
