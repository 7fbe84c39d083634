/*
 * Base for screens hosted inside a BaseActivity. It places the subclass content in a shared layout
 * with a toolbar shadow, can block the back key, forwards loading overlays to the host, and runs
 * background loads through NetLoader. initAsyncLoader or restartAsyncLoader store an
 * OnAsyncLoadCallback and register the fragment with LoaderManager. onCreateLoader has the
 * NetLoader fetch data from that callback, and onLoadFinished passes the outcome back to it,
 * falling back to error handling through the host's BaseUiUtil. Each delegate casts getActivity()
 * to BaseActivity, so the host must be one.
 */
package com.valralin.bxt.ui.core;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.R;
import com.valralin.bxt.business.network.NetLoader;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

public abstract class BaseFragment<T> extends Fragment implements LoaderManager.LoaderCallbacks<AsyncTaskResult<T>> {

    private static final String TAG = LogUtils.makeLogTag(BaseFragment.class);

    protected ViewGroup rootView;
    protected ViewGroup contentView;

    /**
     * Read by the key listener on every key event, so setEnableBackPressed takes effect
     * immediately once onStart has run.
     */
    protected boolean enableBackKey = true;

    protected abstract ViewGroup getContentView();

    protected BaseUiUtil getBaseUiUtil() {
        return ((BaseActivity) getActivity()).getBaseUiUtil();
    }

    // ** ********************************************************************************************
    // ** Base Override Method

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_base, container, false);
        contentView = getContentView();
        if (contentView == null) return null;
        // Index 0 puts the content first among the base layout's children, so later children such
        // as the toolbar shadow draw above it. A null content view leaves the fragment without a
        // view and skips the shadow.
        rootView.addView(contentView, 0);
        enableActionBarShadow();
        return rootView;
    }

    public void enableActionBarShadow() {
        rootView.findViewById(R.id.base_toolbar_shadow).setVisibility(View.VISIBLE);
    }

    public void disableActionBarShadow() {
        rootView.findViewById(R.id.base_toolbar_shadow).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        if (getView() == null) {
            super.onStart();
            return;
        }

        // The root must be focusable and focused to receive key events through its OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // While back is disabled, only its ACTION_UP is consumed. Returning false lets
                // every other key, and back when it is enabled, reach the activity.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!enableBackKey) {
                        return true;
                    }
                }

                return false;
            }
        });
        super.onStart();
    }

    // ** ********************************************************************************************
    // ** Utils Method

    protected LinearLayout getEmptyLayout(String text) {
        // contentView only supplies layout params; the empty view is returned unattached for the
        // caller to add.
        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.loading_empty, contentView, false);
        TextView textLayout = (TextView) linearLayout.findViewById(R.id.loading_empty_textview);
        textLayout.setText(text);
        return linearLayout;
    }

    /**
     * These overlay methods run on the host activity, so they act on its wrapper frame unless a
     * parent is passed.
     */
    protected void showBaseLoading(boolean isShow) {
        ((BaseActivity) getActivity()).showBaseLoading(isShow);
    }

    protected void showBaseLoading(ViewGroup viewGroup, boolean isShow) {
        ((BaseActivity) getActivity()).showBaseLoading(viewGroup, isShow);
    }

    protected void showFullLoading(boolean isShow, String text) {
        showFullLoading(isShow);
        changeFullLoadingText(text);
    }

    protected void showFullLoading(boolean isShow) {
        ((BaseActivity) getActivity()).showFullLoading(isShow);
    }

    protected void changeFullLoadingText(final String text) {
        ((BaseActivity) getActivity()).changeFullLoadingText(text);
    }

    protected void setEnableBackPressed(boolean isPressed) {
        this.enableBackKey = isPressed;
    }

    protected void refreshFragment() {

    }

    /**
     * onAsyncLoadFinishError returns true when it has handled an error, which stops the default
     * handling in onLoadFinished.
     */
    public interface OnAsyncLoadCallback<T> {
        AsyncTaskResult<T> onAsyncLoadBackground(int loaderId, Bundle args);

        boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<T>> loader, AsyncTaskResult<T> result);

        void onAsyncLoadFinishResult(Loader<AsyncTaskResult<T>> loader, AsyncTaskResult<T> result);
    }

    // ** ********************************************************************************************
    // ** Loader Method

    protected OnAsyncLoadCallback<T> onAsyncLoadCallback;

    public void setOnAsyncLoadCallback(OnAsyncLoadCallback<T> onAsyncLoadCallback) {
        this.onAsyncLoadCallback = onAsyncLoadCallback;
    }

    protected void restartAsyncLoader(int loaderId, Bundle args, OnAsyncLoadCallback<T> onAsyncLoadCallback) {
        if(getActivity() == null) return;

        // As in BaseDialogFragment, the callback passed here is kept only if none is stored yet;
        // later ones are ignored.
        if (this.onAsyncLoadCallback == null) this.setOnAsyncLoadCallback(onAsyncLoadCallback);
        getLoaderManager().restartLoader(loaderId, args, this);
    }

    protected void initAsyncLoader(int loaderId, Bundle args, OnAsyncLoadCallback<T> onAsyncLoadCallback) {
        if(getActivity() == null) return;

        if (this.onAsyncLoadCallback == null) this.setOnAsyncLoadCallback(onAsyncLoadCallback);
        getLoaderManager().initLoader(loaderId, args, this);
    }

    protected Loader<?> getAsyncLoader(int loaderId) {
        if(getActivity() == null) return null;
        return getLoaderManager().getLoader(loaderId);
    }

    protected void deleteAsyncLoader(int loaderId) {
        if(getActivity() == null) return;
        getLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public Loader<AsyncTaskResult<T>> onCreateLoader(final int loaderId, final Bundle args) {
        NetLoader<T> loader = new NetLoader<>(getActivity());
        loader.setLoaderObserver(new NetLoader.LoaderObserver<T>() {
            @Override
            public AsyncTaskResult<T> loadInBackground() {
                if (BaseFragment.this.onAsyncLoadCallback == null) return null;
                return BaseFragment.this.onAsyncLoadCallback.onAsyncLoadBackground(loaderId, args);
            }
        });
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<T>> loader, AsyncTaskResult<T> result) {
        // A null result, such as a load that ran while no callback was set, is ignored.
        if (result == null) return;
        if (result.getError() != null) {
            // Let the callback handle the error first
            if (this.onAsyncLoadCallback.onAsyncLoadFinishError(loader, result)) return;

            // Shortage Energy Popup
            if (result.getBXTError() != null && result.getBXTError().getMessage().equals("energyfalse")) {
                // An error whose BXT message is energyfalse shows a shortage-energy prompt.
                // Confirming it opens the store side menu when the host is MainActivity and always
                // dismisses the dialog.
                getBaseUiUtil().defaultSelctableAlert(getString(StringConvertUtil.getShortageEnergy(getActivity())),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) BaseFragment.this.getActivity()).callSideFragment(BXTConfig.SideMenu.STORE);
                            }
                            dialog.dismiss();
                        }
                    });
            } else {
                // All other errors go to exceptionHandler with FRAGMENT_FINISH.
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.FRAGMENT_FINISH);
            }
        } else {
            // A success with a null payload reaches no callback.
            if (result.getResult() != null) this.onAsyncLoadCallback.onAsyncLoadFinishResult(loader, result);
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncTaskResult<T>> loader) {
    }
}
