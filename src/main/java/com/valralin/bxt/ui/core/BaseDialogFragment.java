/*
 * Base for dialogs that inflate their own layout in a titleless, transparent window, optionally
 * switch a loading indicator against their content, and run background loads through NetLoader.
 * initAsyncLoader or restartAsyncLoader store an OnAsyncLoadCallback and register the fragment
 * with LoaderManager. onCreateLoader then has the NetLoader call that callback for its data, and
 * onLoadFinished sends errors to the host activity's BaseUiUtil. The host must be a BaseActivity,
 * because getBaseUiUtil casts to it.
 */
package com.valralin.bxt.ui.core;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.valralin.bxt.R;
import com.valralin.bxt.business.network.NetLoader;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;

/**
 * Base DialogFragment.
 * + base loading implements adding.
 * + protected abstract View getContentView.
 * + show duplication check.
 *
 * @param <T> AsyncLoader result type.
 */
public abstract class BaseDialogFragment<T> extends DialogFragment implements LoaderManager.LoaderCallbacks<AsyncTaskResult<T>>, View.OnClickListener{

    private static final String TAG = LogUtils.makeLogTag(BaseDialogFragment.class);

    protected ViewGroup rootView;

    private View loadingView;
    protected View contentView;

    protected abstract int getRootRscId();

    protected abstract View getContentView();

    /**
     * Counts initAsyncLoader calls; restartAsyncLoader leaves it unchanged.
     */
    private int loaderCnt = 0;

    protected BaseUiUtil getBaseUiUtil() {
        return ((BaseActivity) getActivity()).getBaseUiUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getRootRscId(), container, false);
        // Clicks on the root view go to this fragment's onClick, which the concrete subclass
        // provides.
        rootView.setOnClickListener(this);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.CENTER_VERTICAL);
        getDialog().getWindow().getAttributes().dimAmount = 0.8f;

        // loadingView and contentView are looked up only when the layout has
        // dialog_loading_wrapper. Otherwise both stay null, and the force show and hide methods
        // return without effect.
        if (rootView.findViewById(R.id.dialog_loading_wrapper) != null) {
            loadingView = rootView.findViewById(R.id.dialog_loading_progress);
            contentView = getContentView();
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog holds an empty full-width container; the layout from onCreateView supplies
        // what is shown.
        RelativeLayout containerView = new RelativeLayout(getActivity());
        containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(containerView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment already registered under this tag blocks the show, so a second call while the
        // dialog is up adds no copy.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    protected void setForceShowLoadingView(){
        if (loadingView == null) return ;
        loadingView.setVisibility(View.VISIBLE);
        // Bringing the indicator to the front puts it above the content in its parent's drawing
        // order.
        loadingView.bringToFront();
    }

    protected void setForceHideLoadingView(){
        if (loadingView == null || contentView == null) return ;
        loadingView.setVisibility(View.GONE);
        contentView.bringToFront();
    }

    protected OnAsyncLoadCallback<T> onAsyncLoadCallback;

    public void setOnAsyncLoadCallback(OnAsyncLoadCallback<T> onAsyncLoadCallback) {
        this.onAsyncLoadCallback = onAsyncLoadCallback;
    }

    protected void restartAsyncLoader(int loaderId, Bundle args, OnAsyncLoadCallback<T> onAsyncLoadCallback) {
        if(getActivity() == null) return;

        // Only the first callback is kept. For example, initAsyncLoader(1, a, cbA) followed by
        // restartAsyncLoader(2, b, cbB) leaves cbA in place, so cbA loads for loader 2 with args
        // b.
        if (this.onAsyncLoadCallback == null) this.setOnAsyncLoadCallback(onAsyncLoadCallback);
        getLoaderManager().restartLoader(loaderId, args, this);
    }

    protected void initAsyncLoader(int loaderId, Bundle args, OnAsyncLoadCallback<T> onAsyncLoadCallback) {
        if(getActivity() == null) return;

        if (this.onAsyncLoadCallback == null) this.setOnAsyncLoadCallback(onAsyncLoadCallback);
        loaderCnt++;
        getLoaderManager().initLoader(loaderId, args, this);
    }

    protected Loader<?> getAsyncLoader(int loaderId) {
        if(getActivity() == null) return null;
        return getLoaderManager().getLoader(loaderId);
    }

    protected void deleteAsyncLoader(int loaderId) {
        getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public Loader<AsyncTaskResult<T>> onCreateLoader(final int loaderId, final Bundle args) {
        NetLoader<T> loader = new NetLoader<>(getActivity());
        loader.setLoaderObserver(new NetLoader.LoaderObserver<T>() {
            @Override
            public AsyncTaskResult<T> loadInBackground() {
                if (BaseDialogFragment.this.onAsyncLoadCallback == null) return null;
                return BaseDialogFragment.this.onAsyncLoadCallback.onAsyncLoadBackground(loaderId, args);
            }
        });
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<T>> loader, AsyncTaskResult<T> result) {
        // Errors go to exceptionHandler with NO_FINISH. Success is not handled here, so subclasses
        // override this method to use the result.
        if (result != null && result.getError() != null) {
            getBaseUiUtil().exceptionHandler(result.getBXTError(), BaseUiUtil.NO_FINISH);
            return;
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncTaskResult<T>> loader) {
    }

    public interface OnAsyncLoadCallback<T> {
        AsyncTaskResult<T> onAsyncLoadBackground(int loaderId, Bundle args);
    }
}
