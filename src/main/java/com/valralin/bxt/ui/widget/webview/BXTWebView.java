/*
 * Wraps the platform WebView so a screen can show either a remote URL or an HTML string, with a
 * JavaScript bridge object exposed under the name BXT_BRIDGE. initWebView stores the load
 * listener, sets the one-time reload flag for HTML content and fires readyWebLoading; loadUrl or
 * loadHtml then go through setWebView, which attaches the bridge, starts loading and installs both
 * clients. The view client sends tel: links to the dialer and adds or removes the bridge by host,
 * while the chrome client reports completion at progress 100, turns JS alerts and confirms into
 * dialogs, and retries an HTML load once on a specific console error. The reload and tryCount
 * fields are shared state between these callbacks.
 */
package com.valralin.bxt.ui.widget.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valralin.bxt.R;
import com.valralin.bxt.util.DeviceUtil;

@SuppressLint("SetJavaScriptEnabled")
public class BXTWebView extends WebView {

    /**
     * Compared against 1 in onConsoleMessage and never reset, so the cache-clearing retry runs at
     * most once per view instance.
     */
    private int tryCount;
    /**
     * Only true for uncached HTML on the matched versions; cleared after the extra load in
     * onPageFinished or by the console retry, so each setting causes at most one extra load.
     */
    private boolean reload;
    private OnWebViewLoadListener onWebViewLoadListener;

    /**
     * readyWebLoading fires at the end of initWebView; finishWebLoading fires every time progress
     * reaches 100, which can happen more than once when HTML is loaded again.
     */
    public interface OnWebViewLoadListener {
        void readyWebLoading();
        void finishWebLoading();
    }

    public BXTWebView(final Context context) {
        super(context);
    }

    public BXTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BXTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initWebView(OnWebViewLoadListener onWebViewLoadListener) {
        // isCache defaults to false, so on the matched versions HTML content gets the extra load.
        initWebView(onWebViewLoadListener, false);
    }

    public void initWebView(final OnWebViewLoadListener onWebViewLoadListener, boolean isCache) {
        this.onWebViewLoadListener = onWebViewLoadListener;

        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long click, so the web view's own long-press
                // handling does not run.
                return true;
            }
        });

        // Loaded HTML is loaded a second time once the first page finishes on these versions
        if (DeviceUtil.isMoreThanVersion(Build.VERSION_CODES.LOLLIPOP)
                || DeviceUtil.isEqualRelease("4.4.4")) {
            // With isCache true the flag keeps its previous value, which is false on a fresh view.
            if (!isCache) {
                reload = true;
            }
        }

        if (DeviceUtil.isMoreThanVersion(Build.VERSION_CODES.JELLY_BEAN)) {
            // Fixing text zoom at 100 percent keeps the system font-size setting from scaling page
            // text.
            getSettings().setTextZoom(100);
        }

        if (onWebViewLoadListener != null) {
            onWebViewLoadListener.readyWebLoading();
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void loadUrl(String url, BaseRequestBridge requestBridge) {
        setWebView(url, requestBridge, true);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void loadHtml(String data, BaseRequestBridge requestBridge) {
        setWebView(data, requestBridge, false);
    }

    /**
     * Before a web view follows a link: a page on another host than the loaded one gets no bridge;
     * back on that host it has the bridge again.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public static void setBridgeForLink(WebView view, String link, String loadedUrl, Object bridge) {
        // Hosts are compared case-insensitively. A link whose host parses to null, such as a
        // javascript: or data: URI, skips removal and falls to the else branch, so it gets the
        // bridge.
        String host = Uri.parse(link).getHost();
        if (host != null && !host.equalsIgnoreCase(Uri.parse(loadedUrl).getHost())) {
            view.removeJavascriptInterface("BXT_BRIDGE");
        } else if (bridge != null) {
            view.addJavascriptInterface(bridge, "BXT_BRIDGE");
        }
    }

    /**
     * The script goes through the one-argument WebView.loadUrl, so it only runs when given in
     * javascript: URL form.
     */
    public void executeJavascript(String script) {
        loadUrl(script);
    }

    /**
     * content is a URL when isLoadUrl is true and HTML markup otherwise. The same flag decides
     * which page counts as home for bridge scoping, and whether the reload and console retry paths
     * apply.
     */
    private void setWebView(final String content, final BaseRequestBridge requestBridge, final boolean isLoadUrl) {
        if (requestBridge != null) {
            addJavascriptInterface(requestBridge, "BXT_BRIDGE");
        }

        // JavaScript is switched on before the load call so the first page's scripts can run.
        getSettings().setJavaScriptEnabled(true);

        if (isLoadUrl) {
            loadUrl(content);
        } else {
            loadDataWithBaseURL(com.valralin.bxt.BXTConfig.url("https://api.service.example"), content, "text/html", "utf-8", null);
        }

        setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // A tel: link opens the dialer with the number filled in; returning true stops the
                // WebView from navigating to it.
                if(url.startsWith("tel:")){
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getContext().startActivity(phoneIntent);
                    return true;
                } else {
                    // For HTML content, the host is compared with the configured base URL, since
                    // that is the origin the markup was loaded under.
                    setBridgeForLink(view, url, isLoadUrl ? content : com.valralin.bxt.BXTConfig.url("https://api.service.example"), requestBridge);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Remote URLs need nothing here; only HTML content can get the extra load.
                if (isLoadUrl) {

                } else {
                    // The second load calls onPageFinished again, and reload is false by then, so
                    // it does not repeat.
                    if (reload) {
                        loadDataWithBaseURL(com.valralin.bxt.BXTConfig.url("https://api.service.example"), content, "text/html", "utf-8", null);
                        reload = false;
                    }
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Intermediate values are ignored; the listener is told only when a load reaches
                // 100.
                if (newProgress != 100) {
                    return;
                }

                if (onWebViewLoadListener != null) {
                    onWebViewLoadListener.finishWebLoading();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so the alert always ends through confirm.
                // Returning true tells the WebView this dialog handles the alert, and the page's
                // script waits until result is settled.
                new AlertDialog.Builder(getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                result.confirm();
                            }
                        })
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK calls confirm and Cancel calls cancel, giving the page's confirm() a true or
                // false result.
                new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // For remote URLs, messages are passed straight on; the retry applies only to HTML
                // content.
                if (isLoadUrl) {
                    return super.onConsoleMessage(consoleMessage);
                }

                // Any exception in the retry is swallowed so the message still reaches the
                // superclass.
                try {
                    String msg = consoleMessage.message();
                    // This error means a script used $ before it was defined. The first time,
                    // tryCount goes from 0 to 1, the cache is cleared and the HTML is loaded
                    // again. Clearing reload stops onPageFinished from adding another load. Later
                    // matches see 1 < 1 fail and do nothing.
                    if (msg != null && msg.startsWith("Uncaught ReferenceError: $ is not defined")) {
                        if (tryCount++ < 1) {
                            clearCache(true);
                            loadDataWithBaseURL(com.valralin.bxt.BXTConfig.url("https://api.service.example"), content, "text/html", "utf-8", null);
                            reload = false;
                        }
                    }
                } catch (Exception ignore) {

                }

                return super.onConsoleMessage(consoleMessage);
            }
        });
    }
}
