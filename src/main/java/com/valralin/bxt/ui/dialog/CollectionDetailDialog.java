/*
 * Shows the details of one collected item, either an achievement or a love signal, taken from the
 * "collection" Parcelable argument. onAttach starts loader 0 with this fragment as the callback,
 * so the background work and its result both come back to this class. onCreateView reads the
 * argument and builds the header: the colour, the icon size and the remote icon picked by type and
 * index. It also forces the loading view on. onAsyncLoadBackground fetches the detail HTML from
 * CollectionHandler and wraps either the text or the caught exception in an AsyncTaskResult.
 * onLoadFinished then either shows an alert that closes the dialog, or renders the HTML in the
 * WebView with a RequestBridge exposed to the page and hides the loading view once the page has
 * loaded.
 */
package com.valralin.bxt.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RelativeLayout;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CollectionHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.CollectionDetail;
import com.valralin.bxt.ui.core.BaseDialogFragment;
import com.valralin.bxt.ui.main.CardDetailActivity;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;

import java.util.Locale;

/**
 * Class for Display CollectionDetailDialog
 *
 * @see {@link BaseDialogFragment}
 *
 */
public class CollectionDetailDialog extends BaseDialogFragment<String>
    implements View.OnClickListener, BaseDialogFragment.OnAsyncLoadCallback<String> {
    private final static String TAG = LogUtils.makeLogTag(CollectionDetailDialog.class);

    /**
     * Loader id used both to start the loader in onAttach and to check the request in
     * onAsyncLoadBackground; any other id comes back as an error result.
     */
    private static final int LOADER_COLLECTION_DETAIL_WEB = 0;

    /**
     * Set from the arguments in onCreateView; both the header setup and the background load read
     * its type and index from here.
     */
    private CollectionDetail collectionDetail;

    /**
     * Assigned in getContentView, filled in onLoadFinished and destroyed in onDestroyView.
     */
    private WebView contentWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without a "collection" argument there is nothing to show, so the dialog raises the
        // generic alert and returns no view.
        if (getArguments() == null || !getArguments().containsKey("collection")) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));

            return null;
        }

        this.collectionDetail = getArguments().getParcelable("collection");

        // Must run after collectionDetail is assigned, because every header step reads its type or
        // index.
        setContentLayout();

        return rootView;
    }

    /**
     * Start the async loader for the web content
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Passing this as the callback sends background work to onAsyncLoadBackground and the
        // result to onLoadFinished.
        initAsyncLoader(LOADER_COLLECTION_DETAIL_WEB, null, this);
    }

    /**
     *  Return collection detail content view
     */
    @Override
    protected View getContentView() {
        // Stores the WebView in the field that onLoadFinished renders into and onDestroyView
        // releases.
        contentWebView = (WebView) rootView.findViewById(R.id.collection_detail_webview);
        contentWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });

        return contentWebView;
    }

    /**
     *  Prepare for view destroy
     */
    @Override
    public void onDestroyView() {
        if (contentWebView != null) {
            // Releases the WebView's resources before the view hierarchy goes away; the null check
            // covers the case where getContentView never ran.
            contentWebView.destroy();
        }

        super.onDestroyView();
    }

    /**
     * Handle click event for close dialog
     */
    @Override
    public void onClick(View view) {
        // Both the close area and a click on the root view itself dismiss the dialog; clicks from
        // any other view are ignored.
        if (view.getId() == R.id.collection_detail_close_layout || view.getId() == rootView.getId()) {
            getDialog().dismiss();
        }
    }

    /**
     * Initialize content view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setContentLayout() {
        CollectionDetail.CollectionType collectionType = collectionDetail.getCollectionType();

        RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.collection_detail_top_layout);
        // An ACHIEVEMENT gets bg_achieve_detail, and every other type falls through to the
        // love-signal colour.
        topLayout.setBackgroundColor(getActivity().getResources().getColor(collectionType.equals(CollectionDetail.CollectionType.ACHIEVEMENT) ? R.color.bg_achieve_detail : R.color.bg_lovesignal_detail));

        FrameLayout closeBtn = (FrameLayout) rootView.findViewById(R.id.collection_detail_close_layout);
        closeBtn.setOnClickListener(this);

        ImageView iconImage = (ImageView) rootView.findViewById(R.id.collection_detail_icon);
        RelativeLayout.LayoutParams layoutParams;

        // The icon size comes from type-specific dimension resources; getDimension returns pixels
        // as a float, and the cast truncates the fraction.
        if (collectionDetail.getCollectionType().equals(CollectionDetail.CollectionType.ACHIEVEMENT)) {
            layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_collection_detail_achievement_dialog_icon), (int) getResources().getDimension(R.dimen.h_collection_detail_achievement_dialog_icon));
        } else {
            layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_collection_detail_lovesignal_dialog_icon), (int) getResources().getDimension(R.dimen.h_collection_detail_lovesignal_dialog_icon));
        }

        // New LayoutParams replace whatever the layout gave the icon, so the centring rule has to
        // be added again here.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iconImage.setLayoutParams(layoutParams);

        // The enum name is lowercased with Locale.US so the path does not change with the device
        // locale; for example, ACHIEVEMENT with index 3 gives
        // /images/collection/dialog/achievement_3.png after the configured base.
        StringBuilder sb = new StringBuilder().append(com.valralin.bxt.BXTConfig.url("https://content-server.example")).append("/images/collection/dialog/")
                .append(collectionDetail.getCollectionType().name().toLowerCase(Locale.US)).append("_")
                .append(collectionDetail.getIndex()).append(".png");
        NetImageUtil.displayImage(getActivity(), sb.toString(), (ImageView) rootView.findViewById(R.id.collection_detail_icon));

        // Keep the loading view visible until the web content has finished loading
        setForceShowLoadingView();
    }

    /**
     * Load the detail HTML for the collection in the background.
     */
    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(int id, Bundle data) {
        try {
            // Any other loader id throws here, and the catch below turns that into an error
            // result.
            if (id != LOADER_COLLECTION_DETAIL_WEB) {
                throw new BXTException("detail_type_false");
            }

            // Achievements use getAchievementDetail and every other type uses getLoveSignalDetail;
            // the index is passed as a string in both cases.
            if (collectionDetail.getCollectionType().equals(CollectionDetail.CollectionType.ACHIEVEMENT)) {
                return new AsyncTaskResult<>(CollectionHandler.getAchievementDetail(getActivity(), String.valueOf(collectionDetail.getIndex())));
            }

            return new AsyncTaskResult<>(CollectionHandler.getLoveSignalDetail(getActivity(), String.valueOf(collectionDetail.getIndex())));
        } catch (Exception e) {
            // Every exception, including the id guard, becomes an error result, so onLoadFinished
            // shows the alert instead of the loader failing.
            return new AsyncTaskResult<>(e);
        }
    }

    /**
     * Show an error on failure, otherwise render the loaded HTML and hide the loading view once it is done.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> value) {
        // The error branch wins. If there is neither an error nor a result, neither branch runs
        // and the loading view stays shown.
        if (value.getError() != null) {
            new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(getString(R.string.err_unknown)).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dismiss() closes this dialog fragment, and dialog.dismiss() closes the alert
                    // itself.
                    dismiss();
                    dialog.dismiss();
                }
            }).show();
        } else if (value.getResult() != null) {
            // JavaScript and the bridge are set up before the HTML is loaded, so the page's
            // scripts can call BXT_BRIDGE.openReportById.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.addJavascriptInterface(new RequestBridge(), "BXT_BRIDGE");

            // The HTML string is rendered with the configured server as the base URL, so relative
            // image and link paths inside it resolve against that server.
            contentWebView.loadDataWithBaseURL(com.valralin.bxt.BXTConfig.url("https://content-server.example"), value.getResult(), "text/html", "utf-8", null);
            contentWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);

                    // Intermediate progress values are ignored; only full progress schedules the
                    // hide, posted on the WebView 200 ms later.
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
                    // The page's alert() is shown as a native, non-cancelable AlertDialog, and the
                    // script stays blocked until OK calls result.confirm().
                    new AlertDialog.Builder(getActivity()).setMessage(message).setCancelable(false).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).create().show();

                    // Returning true tells the WebView that the alert is handled here, so it shows
                    // no dialog of its own.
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
        return R.layout.dialog_collection_detail_wrapper;
    }

    public class RequestBridge {
        RequestBridge() {}

        @JavascriptInterface
        public void openReportById(String rpType, String rpID) {
            try {
                Intent it = new Intent(getActivity(), CardDetailActivity.class);

                // Writes the REPORT_BY_ID detail type into the intent alongside the two report
                // extras below.
                EnumUtil.serialize(CardDetailActivity.DetailType.REPORT_BY_ID).to(it);

                it.putExtra("reportId", rpID);
                it.putExtra("reportType", rpType);
                CollectionDetailDialog.this.startActivity(it);
            } catch (Exception e) {
                getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            }
        }
    }
}
