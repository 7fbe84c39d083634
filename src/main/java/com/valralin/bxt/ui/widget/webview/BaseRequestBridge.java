/*
 * Provides the methods that page JavaScript calls through the BXT_BRIDGE name: opening app
 * screens, external links and toasts, all with the Context given at construction. Methods marked
 * @JavascriptInterface are called on the WebView's JavaScript thread, not the main thread. The
 * only state kept between calls is the last toast shown.
 */
package com.valralin.bxt.ui.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.main.CardDetailActivity;
import com.valralin.bxt.ui.main.MainWebActivity;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;

public class BaseRequestBridge {

    private static final String TAG = LogUtils.makeLogTag(BaseRequestBridge.class);

    private final Context context;
    private final BaseUiUtil baseUiUtil;

    private Toast previousToast;

    public BaseRequestBridge(Context context) {
        this.context = context;
        this.baseUiUtil = new BaseUiUtil(context);
    }

    @JavascriptInterface
    public void openWebView(String url, String title) {
        // The analytics event records the URL before the in-app web screen is started with title
        // and url extras.
        AnalyticsUtil.getInstance().eventCardBridge(AnalyticsUtil.CardBridgeEvent.OPEN_WEBVIEW, url);

        Intent intent = new Intent(context, MainWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openIntent(String intentUri) {
        AnalyticsUtil.getInstance().eventCardBridge(AnalyticsUtil.CardBridgeEvent.OPEN_INTENT, intentUri);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri));
        // The BROWSABLE category limits targets to activities that accept links from a browser.
        // NEW_TASK allows the start from a context that is not an Activity.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openReportById(String reportType, String reportId) {
        // Any failure while building or starting the detail screen becomes a generic error alert,
        // so no exception reaches the JavaScript caller.
        try {
            Intent intent = new Intent(context, CardDetailActivity.class);
            EnumUtil.serialize(CardDetailActivity.DetailType.REPORT_BY_ID).to(intent);
            intent.putExtra("reportId", reportId);
            intent.putExtra("reportType", reportType);
            context.startActivity(intent);
        } catch (Exception e) {
            baseUiUtil.defaultAlert(context.getString(R.string.err_unknown));
        }
    }

    @JavascriptInterface
    public void requestToastMessage(String message) {
        if (message == null) {
            return;
        }

        // Any exception while making or showing the toast is swallowed, so the call returns
        // quietly to the page.
        try {
            int toastLength = Toast.LENGTH_SHORT;
            // Messages over 20 characters use the long duration: a 21-character message gets
            // LENGTH_LONG, a 20-character one LENGTH_SHORT.
            if (message.length() > 20) {
                toastLength = Toast.LENGTH_LONG;
            }

            // Cancelling the previous toast stops rapid calls from queueing, so only the newest
            // message stays on screen.
            if (previousToast != null) {
                previousToast.cancel();
            }

            previousToast = Toast.makeText(context, message, toastLength);
            previousToast.show();
        } catch (Exception ignore) {

        }
    }
}
