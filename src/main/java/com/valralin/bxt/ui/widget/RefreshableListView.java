/*
 * A list view that asks for more data as the user scrolls near the end. It takes only a
 * RefreshableArrayAdapter. onScroll calls the registered callback when the last visible row is
 * within three of the end, the adapter is non-empty, its last-item count reaches maxItemCnt, and
 * no request is pending. After a request, isLoading stays true until notifyDataLoadingFinish is
 * called.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.ui.widget.util.RefreshableArrayAdapter;
import com.valralin.bxt.util.LogUtils;

public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = LogUtils.makeLogTag(RefreshableListView.class);
    /**
     * Default threshold for the adapter's last-item count.
     */
    private static final int DEFAULT_MAX_LASTITEM = 10;

    private int maxItemCnt;
    private RefreshableArrayAdapter<?> refreshableArrayAdapter;

    protected Callbacks scrollCallbacks;
    public void setCallbacks(Callbacks callbacks){
        scrollCallbacks = callbacks;
    }

    public interface Callbacks{
        public void onRefreshPosition();
    }

    protected boolean isLoading = false;

    public RefreshableListView(Context ctx){
        super(ctx);
        init();
    }

    public RefreshableListView(Context ctx, AttributeSet attrs){
        super(ctx, attrs);
        init();
    }

    private void init(){
        maxItemCnt = DEFAULT_MAX_LASTITEM;
        setOnScrollListener(this);
    }

    public void setMaxItemCnt(int cnt){
        maxItemCnt = cnt;
    }

    public void notifyDataLoadingFinish(){
        isLoading = false;
    }
    @Override
    public void setAdapter(ListAdapter adapter) {
        try {
            if (!(adapter instanceof RefreshableArrayAdapter)) {
                throw new BXTException("error_ListAdapter");
            }
            refreshableArrayAdapter= (RefreshableArrayAdapter<?>)adapter;
            super.setAdapter(adapter);
        } catch (BXTException e) {
            LogUtils.LOGE(TAG, "RefreshableListView need HeaderViewAdapter or RefreshableArrayAdapter");
        }
    }

    @Override
    public RefreshableArrayAdapter<?> getAdapter(){
        return refreshableArrayAdapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(scrollCallbacks == null)
            return;

        // Example: with 20 items, first visible 12 and 5 visible, 17 is not below 17, so the check
        // goes on.
        if((firstVisibleItem + visibleItemCount)  < (totalItemCount - 3)){
            return;
        }

        if(refreshableArrayAdapter != null && refreshableArrayAdapter.getCount() > 0){
            // isLoading blocks repeated requests while scrolling continues until the owner reports
            // the load finished.
            if(refreshableArrayAdapter.getLastItemCnt() >= maxItemCnt && !isLoading){
                isLoading = true;

                scrollCallbacks.onRefreshPosition();
            }
        }
    }

}
