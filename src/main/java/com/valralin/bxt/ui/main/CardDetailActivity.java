/*
 * Shows a card's detail or a report as server-supplied HTML inside a BXTWebView, and hands the
 * user's next choice back to the caller through the activity result. onCreate reads the DetailType
 * from the intent, picks a loader id and loader arguments, sets up the close control and the
 * webview, and then starts the async loader. onCreateLoader fetches the HTML off the main thread
 * according to that id. onLoadFinished either turns an error into an alert or loads the HTML with
 * a CardRequestBridge attached. The bridge's JavaScript methods and the back and home controls
 * write into the shared resultIntent, set RESULT_OK and finish, so the caller reads what to open
 * next from the extras.
 */
package com.valralin.bxt.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CardHandler;
import com.valralin.bxt.business.ReportHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.network.NetLoader;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.ui.core.BaseSharableActivity;
import com.valralin.bxt.ui.widget.webview.BXTWebView;
import com.valralin.bxt.ui.widget.webview.BaseRequestBridge;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

import java.net.HttpURLConnection;
import java.util.Locale;

public class CardDetailActivity extends BaseSharableActivity<String> implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(CardDetailActivity.class);

    /**
     * The two constants below are loader ids for card detail and report-by-id. In
     * DetailType.REPORT mode the loader id is the Report.Type ordinal instead.
     */
    private static final int LOADER_CARD_DETAIL = 1000;
    private static final int LOADER_REPORT_BY_ID = 1001;

    /**
     * Says which content the intent asks for. onCreate, sendShareEvent and onDestroy each read it
     * from the intent through EnumUtil.
     */
    public static enum DetailType {
        CARD,
        REPORT,
        REPORT_BY_ID
    }

    private BXTWebView webView;

    /**
     * Collects the extras returned to the caller. onCreate fills it in card mode, and the bridge
     * methods and the energy-shortage dialog fill it before they call setResult.
     */
    private Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_detail);

        // Arguments for the loader. Only CARD and REPORT_BY_ID fill it; REPORT mode carries
        // everything in the loader id.
        Bundle loaderArgs = new Bundle();

        LinearLayout closeLayout = (LinearLayout)findViewById(R.id.card_detail_close_layout);
        closeLayout.setVisibility(View.VISIBLE);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {CardDetailActivity.this.finish();}
        });

        // If the intent holds none of the three detail types, this stays -1 and the loader is
        // still started with that id.
        int type = -1;
        boolean disableReload = false;
        webView = (BXTWebView)findViewById(R.id.card_detail_webview);

        if(EnumUtil.deserialize(DetailType.class).from(getIntent()) == DetailType.CARD) {
            type = LOADER_CARD_DETAIL;
            loaderArgs.putString("cardId", getIntent().getExtras().getString("cardId"));

            // Only card mode gets the action bar and sharing. The close layout is hidden here
            // because the action bar's home button finishes the activity instead.
            enableActionbar();
            startSharable(webView);
            closeLayout.setVisibility(View.GONE);

            // Echoed back to the caller along with the result. cardPosition falls back to 0 when
            // the extra is absent.
            resultIntent.putExtra("isTutorial", getIntent().getExtras().getBoolean("isTutorial", false));
            resultIntent.putExtra("cardPosition", getIntent().getExtras().getInt("cardPosition"));

        } else if(EnumUtil.deserialize(DetailType.class).from(getIntent()).equals(DetailType.REPORT_BY_ID)) {
            type = LOADER_REPORT_BY_ID;
            Report.Type reportType = Report.Type.valueOf(getIntent().getStringExtra("reportType"));
            // Copies every intent extra, so the loader can read reportId from them.
            loaderArgs.putAll(getIntent().getExtras());
            // Survey reports hide the close control; all other report types show it.
            closeLayout.setVisibility(Report.isSurvey(reportType) ? View.GONE : View.VISIBLE);

        } else if(EnumUtil.deserialize(DetailType.class).from(getIntent()).equals(DetailType.REPORT)) {
            Report.Type reportType = Report.Type.valueOf(getIntent().getStringExtra("reportType"));
            // The ordinal doubles as the loader id. onCreateLoader turns it back into the type
            // with Report.Type.values()[type], and onLoadFinished compares loader.getId() with
            // ordinals to choose error messages.
            type = reportType.ordinal();
            closeLayout.setVisibility(Report.isSurvey(reportType) ? View.GONE : View.VISIBLE);
            disableReload = Report.disableReload(reportType);
        }

        // Ties the base loading indicator to the webview's page loading.
        BXTWebView.OnWebViewLoadListener listener = new BXTWebView.OnWebViewLoadListener() {
            @Override
            public void readyWebLoading() {
                CardDetailActivity.this.showBaseLoading(true);
            }

            @Override
            public void finishWebLoading() {
                CardDetailActivity.this.showBaseLoading(false);
            }
        };

        webView.initWebView(listener, disableReload);

        // Runs after initWebView, because onLoadFinished loads its result into webView.
        initAsyncLoader(type, loaderArgs);

    }


    @Override
    public void enableActionbar() {
        super.enableActionbar();

        // The title comes from the cardName extra. In the shown code, only card mode calls this
        // method.
        getActionToolBarContent().setTitle(getIntent().getExtras().getString("cardName"));

        homeBtnIcon.setImageResource(R.drawable.icon_back);
        homeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Gives the same result as back in card mode, so the caller gets cardPosition and
                // isTutorial either way.
                setResult(Activity.RESULT_OK, resultIntent);
                CardDetailActivity.this.finish();
            }
        });
    }


    @Override
    protected void sendShareEvent(String appType, int count) {
        // Share analytics are sent only for cards, which is also the only mode that starts
        // sharing.
        if(EnumUtil.deserialize(DetailType.class).from(getIntent()) != DetailType.CARD) {
            return;
        }

        AnalyticsUtil.getInstance().eventShare(appType, count, getIntent());
    }

    @Override
    public void onDestroy() {
        // Logs which detail was shown before teardown. A card is logged by its cardId; a report is
        // logged only if the webview has a URL.
        if(EnumUtil.deserialize(DetailType.class).from(getIntent()) == DetailType.CARD) {
            AnalyticsUtil.getInstance().eventShowCardDetail(this, getIntent().getExtras().getString("cardId"), getIntent());
        } else if(webView.getUrl() != null) {
            AnalyticsUtil.getInstance().eventShowReportDetail(getIntent());
        }

        // When DeviceUtil.isMoreThanVersion(KITKAT) holds, the webview is left to the normal
        // teardown. Otherwise it is first detached from its parent, emptied and destroyed below.
        if(DeviceUtil.isMoreThanVersion(Build.VERSION_CODES.KITKAT)) {
            super.onDestroy();
            return;
        }

        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key, so it does nothing on this screen.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // When not sharing and a loader exists under LOADER_CARD_DETAIL (the id onCreate uses in
        // card mode), back returns RESULT_OK with resultIntent, like the home button. Otherwise
        // the base class handles it.
        if (!isSharing() && getAsyncLoader(LOADER_CARD_DETAIL) != null) {
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Methods the page's JavaScript can call. JavascriptInterface calls arrive off the UI thread,
     * which is why showTooltip posts its work with runOnUiThread.
     */
    public class CardRequestBridge extends BaseRequestBridge {
        public CardRequestBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void showTooltip(final String tooltip) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGingerTooltip(tooltip);
                }
            });
        }

        @JavascriptInterface
        public void openReport(String reportType, String cardId) {
            try {
                AnalyticsUtil.getInstance().eventCardBridge(AnalyticsUtil.CardBridgeEvent.OPEN_REPORT, reportType, cardId);
                EnumUtil.serialize(Report.Type.valueOf(reportType)).to(resultIntent);
                resultIntent.putExtra("cardId", cardId);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } catch(Exception e) {
                getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            }
        }

        @JavascriptInterface
        public void openReportDialog(String reportType) {
            try {
                AnalyticsUtil.getInstance().eventCardBridge(AnalyticsUtil.CardBridgeEvent.OPEN_REPORT_DIALOG, reportType);
                Report.Type type = Report.Type.valueOf(reportType);
                // The anniversary dialog opens only if the user's reports list contains that type
                // name. Otherwise an alert explains it is unavailable and the activity stays open.
                if(Report.Type.ANNIVERSARY.equals(type)) {
                    if(!UserHandler.getInstance().getUser(CardDetailActivity.this).getReports().contains(reportType)) {
                        getBaseUiUtil().defaultAlert(getString(R.string.err_availablereport_anniversary));
                        return;
                    }
                }

                EnumUtil.serialize(type).to(resultIntent);
                // The openDialog flag marks this result as a request for the report's dialog,
                // unlike openReport, which also returns a cardId.
                resultIntent.putExtra("openDialog", true);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            }
        }

        @JavascriptInterface
        public void openSideMenu(String sideMenu) {
            try {
                AnalyticsUtil.getInstance().eventCardBridge(AnalyticsUtil.CardBridgeEvent.OPEN_SIDEMENU, sideMenu);
                // The name from the page is upper-cased with Locale.US before valueOf, so a
                // lowercase spelling of a constant still matches. Any other name throws and shows
                // the generic error.
                EnumUtil.serialize(BXTConfig.SideMenu.valueOf(sideMenu.toUpperCase(Locale.US))).to(resultIntent);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } catch(Exception e) {
                getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            }
        }

        @JavascriptInterface
        public void openChangeReport(String startDate, String endDate) {
            // The two dates go back as period1 and period2. openStabilityReport below does the
            // same for STABILITY.
            EnumUtil.serialize(Report.Type.CHANGE).to(resultIntent);
            resultIntent.putExtra("period1", startDate);
            resultIntent.putExtra("period2", endDate);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }

        @JavascriptInterface
        public void openStabilityReport(String startDate, String endDate) {
            EnumUtil.serialize(Report.Type.STABILITY).to(resultIntent);
            resultIntent.putExtra("period1", startDate);
            resultIntent.putExtra("period2", endDate);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }

        @JavascriptInterface
        public void openAnniversaryReport(String startDate, String endDate, String userMessage) {
            try {
                // Unlike the other bridge methods, a failure here is only logged and no alert is
                // shown.
                EnumUtil.serialize(Report.Type.ANNIVERSARY).to(resultIntent);
                resultIntent.putExtra("period1", startDate);
                resultIntent.putExtra("period2", endDate);
                resultIntent.putExtra("userMessage", userMessage);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Exception : ", e);
            }
        }

        @JavascriptInterface
        public void close() {
            // Closes without setting a result.
            finish();
        }
    }


    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(final int type, final Bundle bundle) {
        // Builds a NetLoader whose background work depends on the loader id: card detail, report
        // by reportId, the poll report, a survey, or a regular report named by its lower-cased
        // type name.
        NetLoader<String> loader = new NetLoader<String>(this);
        loader.setLoaderObserver(new NetLoader.LoaderObserver<String>() {
            @Override
            public AsyncTaskResult<String> loadInBackground() {
                try {
                    if(type == LOADER_CARD_DETAIL) {
                        return new AsyncTaskResult<String>(CardHandler.getCardDetail(CardDetailActivity.this, bundle.getString("cardId")));
                    } else if(type == LOADER_REPORT_BY_ID) {
                        return new AsyncTaskResult<String>(ReportHandler.getReport(CardDetailActivity.this, bundle.getString("reportId")));
                    } else {
                        // Any other id is read as a Report.Type ordinal, which is the id REPORT
                        // mode passes from onCreate.
                        Report.Type reportType = Report.Type.values()[type];
                        if(Report.Type.POLL.equals(reportType)) {
                            return new AsyncTaskResult<String>(ReportHandler.getPollReport(CardDetailActivity.this));
                        } else {
                            if(Report.isSurvey(reportType)) {
                                // Survey and regular reports pass the type name lower-cased with
                                // Locale.US, so a type named CHANGE becomes change.
                                return new AsyncTaskResult<String>(ReportHandler.getReportSurvey(CardDetailActivity.this, reportType.name().toLowerCase(Locale.US)));
                            }

                            return new AsyncTaskResult<String>(ReportHandler.getReport(CardDetailActivity.this, reportType.name().toLowerCase(Locale.US)));
                        }
                    }
                } catch (BXTException e) {
                    return new AsyncTaskResult<String>(e);
                } catch(Exception e) {
                    return new AsyncTaskResult<String>(new BXTException(""));
                }
            }
        });

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        // Every error branch either finishes or shows an alert flagged ACTIVITY_FINISH, and all of
        // them return before super.onLoadFinished.
        if(data.getError() != null) {
            if(data.getBXTError() != null) {
                // An HTTP 409 conflict closes the screen without any alert.
                if(data.getBXTError().getCode() == HttpURLConnection.HTTP_CONFLICT) {
                    finish();
                    return;

                } else if(data.getBXTError().getMessage().equals("detail_type_false")) {
                    getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.ACTIVITY_FINISH);

                } else if(data.getBXTError().getMessage().equals("reportfalse")) {
                    getBaseUiUtil().defaultAlert(getString(R.string.report_false), BaseUiUtil.ACTIVITY_FINISH);

                } else if(data.getBXTError().getMessage().equals("energyfalse")) {
                    // An energy shortage offers a choice. Accepting returns RESULT_OK with the
                    // STORE side menu in resultIntent and closes the activity.
                    getBaseUiUtil().defaultSelctableAlert(getString(StringConvertUtil.getShortageEnergy(this)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EnumUtil.serialize(BXTConfig.SideMenu.STORE).to(resultIntent);
                            setResult(Activity.RESULT_OK, resultIntent);
                            dialog.dismiss();
                            CardDetailActivity.this.finish();
                        }
                    }, BaseUiUtil.ACTIVITY_FINISH);
                } else if(data.getBXTError().getMessage().equals("availabledatesfalse")) {
                    // The message depends on which report ran, read from the loader id as a
                    // Report.Type ordinal. The change message is the default for any other id.
                    String errMsg = getString(R.string.err_availabledatesfalse_change);
                    if(loader.getId() == Report.Type.STABILITY.ordinal()) {
                        errMsg = getString(R.string.err_availabledatesfalse_stability);
                    } else if(loader.getId() == Report.Type.ANNIVERSARY.ordinal()) {
                        errMsg = getString(R.string.err_availabledatesfalse_anniversary);
                    }
                    getBaseUiUtil().defaultAlert(errMsg, BaseUiUtil.ACTIVITY_FINISH);

                } else if(data.getBXTError().getMessage().equals("alreadyanalyzedfalse")) {
                    // Only the anniversary report has its own message for this error; other types
                    // go to the generic handler.
                    if(loader.getId() == Report.Type.ANNIVERSARY.ordinal()) {
                        getBaseUiUtil().defaultAlert(getString(R.string.err_alreadyanalyzedfalse_anniversary), BaseUiUtil.ACTIVITY_FINISH);

                    } else {
                        getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.ACTIVITY_FINISH);
                    }

                } else {
                    getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.ACTIVITY_FINISH);
                }

            } else {
                getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.ACTIVITY_FINISH);
            }

            return;
        }

        if(data.getResult() != null) {
            // Records the card-detail timing only when card logging is on.
            if(AnalyticsUtil.getInstance().isCardLogging(this)) {
                AnalyticsUtil.getInstance().eventTimeCardDetail();
            }

            // A new CardRequestBridge is attached so the loaded page can call back into this
            // activity.
            webView.loadHtml(data.getResult(), new CardRequestBridge(this));
        }

        super.onLoadFinished(loader, data);
    }

}
