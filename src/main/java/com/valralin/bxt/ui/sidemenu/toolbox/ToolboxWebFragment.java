/*
 * Shows one tool as HTML in a web view and closes the screen when the page or an error asks for
 * it. getContentView links the web view's load start and finish to the base loading indicator,
 * then runs LoadToolboxTask. That task fetches the HTML for the "url_key" argument off the main
 * thread. On success the HTML is loaded with a bridge whose close methods let the page finish the
 * activity; on failure an alert is shown and the activity finishes.
 */
package com.valralin.bxt.ui.sidemenu.toolbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.valralin.bxt.R;
import com.valralin.bxt.business.ToolboxHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.widget.webview.BXTWebView;
import com.valralin.bxt.ui.widget.webview.BaseRequestBridge;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;

public class ToolboxWebFragment extends BaseFragment<Void> implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(ToolboxWebFragment.class);

    private BXTWebView bxtWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ViewGroup getContentView() {
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_toolbox_detail, rootView, false);
        bxtWebView = (BXTWebView) contentView.findViewById(R.id.toolbox_detail_webview);
        // The loading indicator turns on when page loading starts and off when it finishes.
        bxtWebView.initWebView(new BXTWebView.OnWebViewLoadListener() {
            @Override
            public void readyWebLoading() {
                showBaseLoading(true);
            }

            @Override
            public void finishWebLoading() {
                showBaseLoading(false);
            }
        });

        // Started only after bxtWebView is set, since onPostExecute loads the HTML into it.
        new LoadToolboxTask().execute();
        return contentView;
    }

    @Override
    public void onClick(View view) {
        getActivity().finish();
    }

    private class LoadToolboxTask extends AsyncTask<String, String, AsyncTaskResult<String>> {
        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // Any exception is wrapped in the result, so onPostExecute handles it on the main
                // thread.
                return new AsyncTaskResult<>(ToolboxHandler.getToolboxHtml(getContext(), getArguments().getString("url_key")));
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // The task can finish after the fragment has left its activity; without this check,
            // getString and the UI calls would run with no activity.
            if (getActivity() == null || isDetached())
                return;

            if (result.getError() != null) {
                // A BXT error whose message is "reportfalse" gets its own alert; every other error
                // goes to the general handler. Both are passed ACTIVITY_FINISH.
                if (result.getBXTError() != null && result.getBXTError().getMessage().equals("reportfalse"))
                    getBaseUiUtil().defaultAlert(getString(R.string.report_false), BaseUiUtil.ACTIVITY_FINISH);
                else
                    getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }

            // A null result with no error leaves the web view without content.
            if (result.getResult() != null)
                bxtWebView.loadHtml(result.getResult(), new ToolboxRequestBridge(getActivity()));
        }
    }

    public class ToolboxRequestBridge extends BaseRequestBridge {

        public ToolboxRequestBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        public void close() {
            ToolboxWebFragment.this.getActivity().finish();
        }

        @JavascriptInterface
        public void close(String message) {
            requestToastMessage(message);
            ToolboxWebFragment.this.getActivity().finish();
        }
    }
}
