/*
 * Base for report-detail dialogs that reads a ReportDetail parcelable from the "report_detail"
 * argument and builds a scrolling layout with a sticky header. setContentLayout attaches this
 * class as the ObservableScrollView's callbacks. On the first layout pass it also sizes a
 * placeholder view to the sticky layout's height, and from then on every scroll position is passed
 * to AnimatorUtil to place the header. Subclasses supply the title through setDialogTitle and
 * release their sample images in recyclerSampleImages, which runs before the base view teardown.
 */
package com.valralin.bxt.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valralin.bxt.R;
import com.valralin.bxt.model.ReportDetail;
import com.valralin.bxt.ui.core.BaseDialogFragment;
import com.valralin.bxt.ui.widget.ObservableScrollView;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

public abstract class BaseReportDetailDialog extends BaseDialogFragment<Void> implements View.OnClickListener, ObservableScrollView.Callbacks {

    private static final String TAG = LogUtils.makeLogTag(BaseReportDetailDialog.class);

    protected ImageView themeImg;

    /**
     * When true, setContentLayout skips the scroll-callback, sticky-header and title setup.
     */
    protected boolean needRefresh;
    protected RelativeLayout stickyLayout;
    protected View placeHolderView;

    protected ReportDetail reportDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() == null || !getArguments().containsKey("report_detail")) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            return null;
        }
        // onCreateView has already confirmed the key is present, but the parcelable itself can
        // still be null if null was stored under it.
        reportDetail = getArguments().getParcelable("report_detail");
        setContentLayout();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Images are released while the views still exist, before super.onDestroyView tears them
        // down.
        recyclerSampleImages();
        super.onDestroyView();
    }

    protected void setContentLayout() {
        if (!needRefresh) {
            ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.report_detail_scrollview);
            scrollView.setCallbacks(this);
            setStickyLayout(scrollView);
            setDialogTitle();
        }
    }

    private void setStickyLayout(final ObservableScrollView observableScrollView) {
        placeHolderView = rootView.findViewById(R.id.report_detail_placeholder_view);
        stickyLayout = (RelativeLayout) rootView.findViewById(R.id.report_detail_sticky_layout);
        // The listener is never removed, so it runs on every layout pass. The flag limits the
        // placeholder resize to the first pass, while each pass reapplies the sticky position for
        // the current scroll offset.
        observableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean changedPlacedHolderHeight = false;
            @Override
            public void onGlobalLayout() {
                if (!changedPlacedHolderHeight) {
                    ViewGroup.LayoutParams layoutParams = placeHolderView.getLayoutParams();
                    // The placeholder takes the sticky layout's measured height, so a 120px header
                    // leaves a 120px gap at the top of the scroll content.
                    layoutParams.height = stickyLayout.getMeasuredHeight();
                    placeHolderView.setLayoutParams(layoutParams);
                    changedPlacedHolderHeight = true;
                }
                onScrollChanged(observableScrollView.getScrollY());
            }
        });
    }

    @Override
    public void onScrollChanged(int currentY) {
        // Until the placeholder has a measured height, the animator has no position to work from,
        // so scroll events are ignored.
        if (placeHolderView.getMeasuredHeight() == 0) {
            return;
        }
        AnimatorUtil.doStickyScrollAnimator(currentY, placeHolderView, stickyLayout, getResources().getColor(R.color.report_theme_base));
    }

    @Override
    public void onDownMotionEvent() { }

    @Override
    public void onUpOrCancelMotionEvent() { }

    protected abstract void setDialogTitle();

    protected abstract void recyclerSampleImages();

    @Override
    protected View getContentView() {
        return null;
    }
}
