/*
 * Shows a web page in a dialog, loaded from the "url" argument, with JavaScript on and a
 * RequestBridge exposed to the page as "BXT_BRIDGE". The page ends the dialog by calling close, or
 * by calling submit, which first hands its string to the OnConfirmListener set through
 * setOnConfirmListener. JavaScript alerts from the page appear as native dialogs.
 */
package com.valralin.bxt.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseDialogFragment;
import com.valralin.bxt.ui.widget.webview.BXTWebView;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.LogUtils;

public class WebviewDialog extends BaseDialogFragment<Void> implements
        View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(WebviewDialog.class);

    private OnConfirmListener onConfirmListener;
	private WebView webView;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /*******************************************************************
     * LifeCycle Control
     *******************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without a "url" argument an error alert is shown and null is returned, so the fragment
        // gets no view.
        if (getArguments() != null && getArguments().containsKey("url")) {
            setContentLayout(getArguments().getString("url"));
        } else {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            return null;
        }

        return rootView;
    }

	@Override
	public void onDestroyView() {
		// When DeviceUtil.isMoreThanVersion(KITKAT) is false, the WebView is detached from its
		// parent, cleared and destroyed before the base teardown runs; otherwise only the base
		// teardown runs.
		if (DeviceUtil.isMoreThanVersion(Build.VERSION_CODES.KITKAT)) {
			super.onDestroyView();
		} else {
			if (webView != null) {
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) {
					parent.removeView(webView);
				}
				webView.removeAllViews();
				webView.destroy();
			}
			super.onDestroyView();
		}
	}

    /*******************************************************************
     * Main Control
     *******************************************************************/
    @Override
    public void onClick(View view) {
        if (view.getId() == rootView.getId()) {
            getDialog().dismiss();
        }
    }

    /*******************************************************************
     * Layout setter
     *******************************************************************/
	@SuppressLint("SetJavaScriptEnabled")
	private void setContentLayout(final String url) {
        this.webView = (WebView)rootView.findViewById(R.id.dialog_webview_webview);
		this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The bridge is added before loadUrl so that the first page loaded can already call it.
		this.webView.addJavascriptInterface(new RequestBridge(), "BXT_BRIDGE");
		this.webView.loadUrl(url);

		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// For each link the page follows, BXTWebView.setBridgeForLink gets the link, the
				// dialog's starting url and a new RequestBridge. Returning the default result lets
				// the WebView load the link itself.
				BXTWebView.setBridgeForLink(view, link, url, new RequestBridge());
				return super.shouldOverrideUrlLoading(view, link);
			}
		});
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The alert cannot be cancelled, so only its OK button releases the page, by
				// confirming the JsResult. Returning true tells the WebView that the alert is
				// handled here.
				new AlertDialog.Builder(getActivity()).setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						}).create().show();

				return true;
			}
		});
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected int getRootRscId() {
        return R.layout.dialog_webview_wrapper;
    }

    /*******************************************************************
     * Bridge
     *******************************************************************/
	public class RequestBridge {
		/**
		 * The constructor is package-private, so only code in this package creates bridges; the
		 * page reaches them only through the annotated methods.
		 */
		RequestBridge() {}

		@JavascriptInterface
		public void submit(String params) {
			// If no listener is set, submit does nothing and the dialog stays open; otherwise the
			// listener receives the page's string before the dialog closes.
			if (onConfirmListener != null) {
				onConfirmListener.onConfirmListener(params);
				getDialog().dismiss();
			}
		}

		@JavascriptInterface
		public void close() {
			getDialog().dismiss();
		}
	}

    public interface OnConfirmListener {
        public void onConfirmListener(String data);
    }
}
