/*
 * Gives each screen a shared shell: a toolbar whose content view can be swapped with an animation,
 * a wrapper frame that holds the screen's own layout, and partial and full-screen loading overlays
 * that are found, added and removed by view tag. setContentView must run before the toolbar,
 * overlay or text methods, because they use the views it looks up. The activity is also the
 * LoaderManager callback for its own loaders, and it sends errors from finished loads to its
 * BaseUiUtil. Fragments in this package reach that same BaseUiUtil through getBaseUiUtil.
 */
package com.valralin.bxt.ui.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.widget.ABBase;
import com.valralin.bxt.ui.widget.FullLoadingLayout;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

/**
 * T is the payload type inside AsyncTaskResult for loads that use this activity as their callback.
 */
public class BaseActivity<T> extends AppCompatActivity implements LoaderManager.LoaderCallbacks<AsyncTaskResult<T>> {

    private static final String TAG = LogUtils.makeLogTag(BaseActivity.class);

    /**
     * These views stay null until setContentView(int, int) has run; homeBtnIcon and homeBtnLayout
     * are filled only by setActionToolBar.
     */
    protected Toolbar                toolBar;
    protected ViewGroup              rootView;
    protected View                   contentView;
    protected FrameLayout            toolBarContentFrame;
    protected ABBase                 actionBarAttachedView;
    protected ImageView              homeBtnIcon;
    protected RelativeLayout         homeBtnLayout;

    /**
     * Created once in onCreate and shared with BaseFragment and BaseDialogFragment, which reach it
     * by casting their host activity.
     */
    private BaseUiUtil baseUiUtil;

    private FrameLayout              wrapperLayout;

    public BaseUiUtil getBaseUiUtil() {
        return baseUiUtil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any recreation with saved state, such as after a configuration change or process death,
        // does not rebuild this screen. It brings MainActivity to the front, reusing an existing
        // instance and clearing what sits above it, finishes this activity and skips the setup
        // below, so baseUiUtil stays null.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // A failure while building BaseUiUtil is logged and swallowed, so the activity still opens
        // with baseUiUtil null.
        try {
            baseUiUtil = new BaseUiUtil(this);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception onCreate in BaseActivity : ", e);
        }
    }

    /**
     * Inflates the outer layout, which must hold base_root_layout, base_toolbar with
     * cv_content_frame inside it, and frame_wrapper. The screen layout is inflated against
     * frame_wrapper only for its layout params, then added as the wrapper's first child, so
     * overlays added later sit above it.
     */
    public void setContentView(int layoutResID, int contentLayoutResId) {
        super.setContentView(layoutResID);
        rootView = (ViewGroup) findViewById(R.id.base_root_layout);
        toolBar = (Toolbar) findViewById(R.id.base_toolbar);
        toolBarContentFrame = (FrameLayout) toolBar.findViewById(R.id.cv_content_frame);
        wrapperLayout = (FrameLayout) findViewById(R.id.frame_wrapper);
        contentView = getLayoutInflater().inflate(contentLayoutResId, wrapperLayout, false);
        wrapperLayout.addView(contentView);
    }

    @Override
    public void setContentView(int resId) {
        this.setContentView(R.layout.activity_base, resId);
    }

    public void setActionToolBar(ABBase actionBarAttachedView) {
        // Passing the view that is already attached does nothing, so repeated calls do not restart
        // the swap animation or re-register the support action bar.
        if (actionBarAttachedView == this.actionBarAttachedView) {
            return;
        }
        toolBar.setVisibility(View.VISIBLE);
        homeBtnLayout = (RelativeLayout) toolBar.findViewById(R.id.cv_home_btn_layout);
        homeBtnIcon = (ImageView) toolBar.findViewById(R.id.cv_home_btn);

        // When the frame already holds a view, AnimatorUtil receives both the old and new views,
        // and the field is reassigned only after the animator has been built from the old value.
        // The first call has nothing to animate, so the view is added directly.
        if (toolBarContentFrame.getChildCount() > 0) {
            AnimatorUtil.getActionBarChangeAnimation(this, toolBarContentFrame, this.actionBarAttachedView, actionBarAttachedView).start();
            this.actionBarAttachedView = actionBarAttachedView;
        } else {
            this.actionBarAttachedView = actionBarAttachedView;
            toolBarContentFrame.addView(this.actionBarAttachedView);
        }
        // Registered again on every change of content view, after the toolbar has been made
        // visible.
        setSupportActionBar(toolBar);
    }

    public ABBase getActionToolBarContent() {
        return actionBarAttachedView;
    }

    public RelativeLayout getActionToolBarWrapper() {
        return (RelativeLayout) findViewById(R.id.toolbar_wrapper);
    }

    /**
     * Shows or hides the side menu notification icon.
     *
     * @param notiEnable whether the icon is visible
     */
    protected void setNotiSidemenu(boolean notiEnable) {
        try {
            // Any exception, such as a null toolBar before setContentView, is swallowed and leaves
            // the icon unchanged.
            ImageView notiIcon = (ImageView) toolBar.findViewById(R.id.cv_home_noti_icon);
            if (notiEnable) {
                notiIcon.setVisibility(View.VISIBLE);
            } else {
                notiIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {/*No care*/}
    }

    protected void showBaseLoading(boolean isShow) {
        // Targets frame_wrapper, the parent of the screen layout.
        showBaseLoading(wrapperLayout, isShow);
    }

    protected void showBaseLoading(final ViewGroup parent, boolean isShow) {
        try {
            if (isShow) {
                // An overlay that already carries the tag is removed first, so repeated show calls
                // leave one overlay per parent.
                if (parent.findViewWithTag("base_loading_view") != null) {
                    parent.removeView(parent.findViewWithTag("base_loading_view"));
                }

                final LinearLayout baseView = (LinearLayout) getLayoutInflater().inflate(R.layout.loading_base, parent, false);
                baseView.setTag("base_loading_view");
                // A clickable overlay consumes taps, so the views beneath it cannot be touched
                // while loading.
                baseView.setClickable(true);
                parent.addView(baseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            } else {
                // Hiding is posted, not done at once. The pending hide removes only the overlay
                // present when it was requested, so a later show keeps its new overlay.
                final View pendingView = parent.findViewWithTag("base_loading_view");
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LinearLayout baseView = (LinearLayout) pendingView;
                            if (baseView != null) {
                                parent.removeView(baseView);
                            }
                        } catch (Exception e) {/*No care*/}
                    }
                });
            }
        } catch (Exception e) {/*No care*/}
    }

    protected void showFullLoadingAndText(boolean isShow, String text) {
        showFullLoading(isShow);
        changeFullLoadingText(text);
    }

    protected void showFullLoading(boolean isShow) {
        try {
            if (isShow) {
                // The toolbar is hidden while the full overlay is up, and it is shown again as
                // soon as hiding is requested, before the posted removal runs.
                toolBar.setVisibility(View.GONE);
                if (wrapperLayout.findViewWithTag("full_loading_view") != null) {
                    wrapperLayout.removeView(wrapperLayout.findViewWithTag("full_loading_view"));
                }

                final FullLoadingLayout fullLoadingView = new FullLoadingLayout(BaseActivity.this, null);

                fullLoadingView.setTag("full_loading_view");
                wrapperLayout.addView(fullLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // start is posted so that it runs on a later pass of the UI thread, after the
                // newly added view has been attached.
                wrapperLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fullLoadingView.start();
                        } catch (Exception e) {/*No care*/}
                    }
                });
            } else {
                toolBar.setVisibility(View.VISIBLE);
                // Captured now for the same reason as in showBaseLoading: the posted task stops
                // and removes only the old overlay, even if a new show has replaced it in the
                // meantime.
                final View pendingView = wrapperLayout.findViewWithTag("full_loading_view");
                wrapperLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FullLoadingLayout fullLoadingView = (FullLoadingLayout) pendingView;
                            if (fullLoadingView != null) {
                                fullLoadingView.stop();
                                wrapperLayout.removeView(fullLoadingView);
                            }
                        } catch (Exception e) {/*No care*/}
                    }
                });
            }
        } catch (Exception e) {/*No care*/}
    }

    protected void changeFullLoadingText(final String text) {
        // The overlay is looked up at call time, and with none attached the text is dropped.
        // showFullLoadingAndText works because showFullLoading adds the view synchronously before
        // this lookup; only the text change itself is posted.
        final View attachedLoadingView = wrapperLayout.findViewWithTag("full_loading_view");
        if (attachedLoadingView != null && attachedLoadingView instanceof FullLoadingLayout) {
            wrapperLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        TextView fullLoadingText = (TextView) attachedLoadingView.findViewById(R.id.loading_full_text);
                        // The text passes through StringConvertUtil.convertNameTag before it is
                        // displayed.
                        fullLoadingText.setText(StringConvertUtil.convertNameTag(BaseActivity.this, text));
                    } catch (Exception e) {/*No care*/}
                }
            });
        }
    }

    /**
     * Never returns null: a null intent yields an empty Bundle. The data Uri is stored under _uri
     * and all extras are copied afterwards, so an extra that is also named _uri replaces the Uri.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle ret = new Bundle();
        if (intent == null) {
            return ret;
        }
        Uri data = intent.getData();
        if (data != null) {
            ret.putParcelable("_uri", data);
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            ret.putAll(intent.getExtras());
        }
        return ret;
    }

    /**
     * restartLoader drops any loader under this id and starts a new one, while initLoader below
     * reuses an existing loader and its last result. Both register this activity as the callback.
     */
    protected void restartAsyncLoader(int loaderId, Bundle args) {
        getSupportLoaderManager().restartLoader(loaderId, args, this);
    }

    protected void initAsyncLoader(int loaderId, Bundle args) {
        getSupportLoaderManager().initLoader(loaderId, args, this);
    }

    protected Loader<?> getAsyncLoader(int loaderId) {
        return getSupportLoaderManager().getLoader(loaderId);
    }

    protected void deleteAsyncLoader(int loaderId) {
        getSupportLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public Loader<AsyncTaskResult<T>> onCreateLoader(int i, Bundle bundle) {
        // Returns no loader, so a loader started with this activity as its callback gets one only
        // from a subclass override.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<T>> loader, AsyncTaskResult<T> result) {
        // Only errors are handled here; a successful result is left to subclasses.
        if (result.getError() != null) {
            // Activities pass ACTIVITY_FINISH here; BaseDialogFragment passes NO_FINISH and
            // BaseFragment FRAGMENT_FINISH.
            getBaseUiUtil().exceptionHandler(result.getBXTError(), BaseUiUtil.ACTIVITY_FINISH);
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncTaskResult<T>> loader) {
        /*No care*/
    }
}
