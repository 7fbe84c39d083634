/*
 * Shows the details of one collection symbol, taken from the "collection" Parcelable argument.
 * onAttach starts loader 0 with this fragment as the callback. onCreateView reads the argument,
 * paints the header in the symbol's own colour and loads its icon with a fade-in, while the
 * loading view is forced on. onAsyncLoadBackground fetches the symbol's HTML through
 * CollectionHandler.getSymbolDetail and wraps either the text or the exception. onLoadFinished
 * shows an alert that closes the dialog on error, or renders the HTML in the WebView with a
 * RequestBridge exposed to the page and hides the loading view after the page finishes.
 */
package com.valralin.bxt.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CollectionHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Symbol;
import com.valralin.bxt.ui.core.BaseDialogFragment;
import com.valralin.bxt.ui.main.CardDetailActivity;
import com.valralin.bxt.util.BaseAnimatorUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;

/**
 * Class for Display CollectionSymbolDialog
 *
 * @see {@link BaseDialogFragment}
 *
 */
public class CollectionSymbolDialog extends BaseDialogFragment<String> implements View.OnClickListener, BaseDialogFragment.OnAsyncLoadCallback<String> {
    private final static String TAG = LogUtils.makeLogTag(CollectionSymbolDialog.class);

    /**
     * Loader id passed to initAsyncLoader and checked in onAsyncLoadBackground; any other id is
     * returned as an error result.
     */
    private static final int LOADER_COLLECTION_SYMBOL_WEB = 0;

    /**
     * Filled from the arguments in onCreateView; its colour, index and the background load all
     * depend on it.
     */
    private Symbol collectionSymbolDetail;
    /**
     * Set in getContentView, used by onLoadFinished and released in onDestroyView.
     */
    private WebView contentWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A missing "collection" argument leaves nothing to show, so the generic alert is raised
        // and no view is returned.
        if (getArguments() == null || !getArguments().containsKey("collection")) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));

            return null;
        }

        this.collectionSymbolDetail = getArguments().getParcelable("collection");

        // Needs collectionSymbolDetail already assigned, because the header colour and icon URL
        // both read from it.
        setContentLayout();

        return rootView;
    }

    /**
     * Start the async loader for the web content
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // With this as the callback, the work goes to onAsyncLoadBackground and the result to
        // onLoadFinished.
        initAsyncLoader(LOADER_COLLECTION_SYMBOL_WEB, null, this);
    }

    /**
     *  Return collection symbol content view
     */
    @Override
    protected View getContentView() {
        contentWebView = (WebView) rootView.findViewById(R.id.collection_symbol_webview);
        contentWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press keeps the WebView's default long-press handling from
                // running.
                return true;
            }
        });

        // Draws the scrollbars over the content inside the padding, so they take no layout width.
        contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        return contentWebView;
    }

    /**
     *  Prepare for view destroy
     */
    @Override
    public void onDestroyView() {
        if (contentWebView != null) {
            // Frees the WebView before the view is torn down; the null check covers a view whose
            // getContentView never ran.
            contentWebView.destroy();
        }

        super.onDestroyView();
    }

    /**
     * Handle click event for close dialog
     */
    @Override
    public void onClick(View view) {
        // The close area or a click on the root view itself dismisses the dialog; clicks on other
        // views do nothing.
        if (view.getId() == R.id.collection_symbol_close_layout || view.getId() == rootView.getId()) {
            getDialog().dismiss();
        }
    }

    /**
     * Initialize content view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setContentLayout() {
        ((ImageView) rootView.findViewById(R.id.collection_symbol_collapsingtoolbar_image)).setBackgroundColor(Color.parseColor("#" + collectionSymbolDetail.getColor()));

        // For example, index 5 gives /images/collection/icon_collection_symbol_5.png after the
        // configured server base.
        StringBuilder sb = new StringBuilder().append(com.valralin.bxt.BXTConfig.url("https://content-server.example")).append("/images/collection/icon_collection_symbol_").append(collectionSymbolDetail.getIndex()).append(".png");
        NetImageUtil.displayImageWithTransparent(getActivity(), sb.toString(), (ImageView) rootView.findViewById(R.id.collection_symbol_icon), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                // The fade-in starts only once the bitmap has arrived, so the icon does not pop in
                // abruptly.
                BaseAnimatorUtil.getBaseFadeInAnim(view, 500, 0, true, null).start();
            }
        });

        FrameLayout closeBtn = (FrameLayout) rootView.findViewById(R.id.collection_symbol_close_layout);
        // This fragment handles the close button's click in onClick.
        closeBtn.setOnClickListener(this);

        // Keep the loading view visible until the web content has finished loading
        setForceShowLoadingView();
    }

    /**
     * Load the detail HTML for the symbol in the background.
     */
    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(int id, Bundle data) {
        try {
            // Other loader ids throw here, and the catch turns that into an error result.
            if (id != LOADER_COLLECTION_SYMBOL_WEB) {
                throw new BXTException("detail_type_false");
            }

            // The symbol index is sent as a string; the returned HTML becomes the result that
            // onLoadFinished renders.
            return new AsyncTaskResult<>(CollectionHandler.getSymbolDetail(getActivity(), String.valueOf(collectionSymbolDetail.getIndex())));
        } catch (Exception e) {
            // Every exception becomes an error result, which onLoadFinished shows as the closing
            // alert.
            return new AsyncTaskResult<>(e);
        }
    }

    /**
     * Show an error on failure, otherwise render the loaded HTML and hide the loading view once it is done.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> value) {
        // An error takes priority. With no error and a null result, neither branch runs and the
        // loading view stays up.
        if (value.getError() != null) {
            new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(getString(R.string.err_unknown)).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes this dialog fragment first, then the alert.
                    dismiss();
                    dialog.dismiss();
                }
            }).show();
        } else if (value.getResult() != null) {
            // JavaScript and BXT_BRIDGE must be in place before the HTML loads, so the page's
            // scripts can reach openReportById.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.addJavascriptInterface(new RequestBridge(), "BXT_BRIDGE");

            // Relative paths in the HTML resolve against the configured server because it is
            // passed as the base URL.
            contentWebView.loadDataWithBaseURL(com.valralin.bxt.BXTConfig.url("https://content-server.example"), value.getResult(), "text/html", "utf-8", null);
            contentWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);

                    // Only full progress counts; the hide is then posted on the WebView with a 200
                    // ms delay.
                    if (progress == 100) {
                        contentWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setForceHideLoadingView();
                            }
                        }, 200);

                    }
                }

                @Override
                public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
                    // Shows the page's alert() as a non-cancelable native dialog; the script waits
                    // until OK confirms the JsResult.
                    new AlertDialog.Builder(getActivity()).setMessage(message).setCancelable(false).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).create().show();

                    // Returning true marks the alert as handled here, so the WebView shows none
                    // itself.
                    return true;
                }
            });
        }
    }

    /**
     * Return content layout xml
     */
    @Override
    protected int getRootRscId() {
        return R.layout.dialog_collection_symbol_wrapper;
    }

    public class RequestBridge {
        RequestBridge() {}

        @JavascriptInterface
        public void openReportById(String rpType, String rpID) {
            try {
                Intent it = new Intent(getActivity(), CardDetailActivity.class);

                EnumUtil.serialize(CardDetailActivity.DetailType.REPORT_BY_ID).to(it);

                it.putExtra("reportId", rpID);
                it.putExtra("reportType", rpType);
                CollectionSymbolDialog.this.startActivity(it);
            } catch (Exception e) {
                getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            }
        }
    }
}
