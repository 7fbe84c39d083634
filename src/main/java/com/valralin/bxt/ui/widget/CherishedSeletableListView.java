/*
 * Asks its scroll callbacks for a refresh when the first item is visible and no load is already
 * pending. It replaces the parent's onScroll handling entirely.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.valralin.bxt.util.LogUtils;

public class CherishedSeletableListView extends RefreshableListView {
    private static final String TAG = LogUtils.makeLogTag(CherishedSeletableListView.class);

    public CherishedSeletableListView(Context context) {
        super(context);
    }

    public CherishedSeletableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollCallbacks != null) {
            // isLoading is set before the callback, so later scroll events at the top do not
            // repeat the request; this class never clears it.
            if (firstVisibleItem == 0 && !isLoading) {
                isLoading = true;
                scrollCallbacks.onRefreshPosition();
            }
        }
    }
}
