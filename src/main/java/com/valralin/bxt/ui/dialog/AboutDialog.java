/*
 * Shows either a service-terms text or a privacy text in a dialog, chosen by the boolean
 * "isService" argument. onCreateView checks that argument and then calls setContentLayout, which
 * sets the subject title and starts an AsyncTask. The task reads the matching asset file off the
 * UI thread and puts its text into the content TextView when it finishes. The root layout comes
 * from getRootRscId, and the close layout dismisses the dialog through onClick.
 */
package com.valralin.bxt.ui.dialog;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseDialogFragment;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.LogUtils;

public class AboutDialog extends BaseDialogFragment<Void> implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(AboutDialog.class);

    private boolean isService;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without the "isService" key the dialog cannot tell which text to load, so it shows an
        // error alert and returns no view.
        if (getArguments() == null || !getArguments().containsKey("isService")) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            return null;
        }
        // The choice is stored in a field because both the title and the background task read it
        // later.
        isService = getArguments().getBoolean("isService");
        setContentLayout();
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setContentLayout() {
        FrameLayout closeLayout = (FrameLayout) rootView.findViewById(R.id.dialog_about_close_layout);
        closeLayout.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.dialog_about_subject_textview)).setText(getString(isService ?
                R.string.preference_service : R.string.preference_privacy));

        // The asset is read in doInBackground so file I/O stays off the UI thread. Any exception
        // becomes a null result, and onPostExecute passes that null to the content TextView.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return FileUtil.getFileStringInAsset(getActivity(), isService ? "service.txt" : "private.txt");
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ((TextView) rootView.findViewById(R.id.dialog_about_content_textview)).setText(s);
            }
        };
        task.execute();
        // The loading view is forced on right after the read is queued.
        setForceShowLoadingView();
    }

    @Override
    public void onClick(View v) {
        // The close layout and the dialog root both dismiss the dialog.
        if (v.getId() == R.id.dialog_about_close_layout) {
            getDialog().dismiss();
        } else if (v.getId() == rootView.getId()) {
            getDialog().dismiss();
        }
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected int getRootRscId() {
        return R.layout.dialog_about_detail_wrapper;
    }
}
