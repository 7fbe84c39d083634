/*
 * Extends ExpandableListView and watches its own scrolling, asking for more rows in group 1
 * through the Callbacks interface. Only one request is made per load: isLoading is set before
 * onRefreshPosition is called and stays set until the owner calls notifyDataLoadingFinish.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.valralin.bxt.ui.widget.util.RefreshableExpandableListAdapter;
import com.valralin.bxt.util.LogUtils;

public class WishExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private static final String TAG = LogUtils.makeLogTag(WishExpandableListView.class);
    protected Callbacks scrollCallbacks;
    protected boolean isLoading = false;
    /**
     * Threshold compared with the adapter's last item count; while that count is below it, no
     * request is made. It defaults to 10.
     */
    private int maxItemCnt;
    private static final int DEFAULT_MAX_LASTITEM = 10;

    public WishExpandableListView(Context context) {
        super(context);
        init();
    }

    public WishExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the {@link com.valralin.bxt.ui.widget.WishExpandableListView.Callbacks} instance for this list view.
     */
    public void setCallbacks(Callbacks callbacks) {
        scrollCallbacks = callbacks;
    }

    public interface Callbacks {
        void onRefreshPosition();
    }

    private void init() {
        maxItemCnt = DEFAULT_MAX_LASTITEM;
        // A list view keeps a single scroll listener, so setting another one from outside would
        // stop these requests.
        setOnScrollListener(this);
    }

    public void setMaxItemCnt(int maxItemCnt) {
        this.maxItemCnt = maxItemCnt;
    }

    public void notifyDataLoadingFinish() {
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // Requests more items once the expanded second group is scrolled near its end
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The adapter must be a RefreshableExpandableListAdapter, or this cast throws when the
        // handler runs.
        RefreshableExpandableListAdapter adapter = (RefreshableExpandableListAdapter) getExpandableListAdapter();
            if(adapter != null && adapter.getGroupCount() > 0 && this.isGroupExpanded(1) && this.scrollCallbacks != null) {
            // Example: with 30 rows, a first visible row of 20 and 6 visible rows, 26 is below 27
            // and nothing happens; with a first visible row of 21, the check passes.
            if((firstVisibleItem + visibleItemCount) < totalItemCount - 3) {
                return;
            }

            if(adapter.getChildrenCount(1) <= 0 || adapter.getLastItemCnt() < maxItemCnt) {
                return;
            }
            if(isLoading) {
                return;
            }
            isLoading = true;
            scrollCallbacks.onRefreshPosition();
        }
    }
}
