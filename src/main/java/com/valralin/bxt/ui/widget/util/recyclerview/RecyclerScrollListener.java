package com.valralin.bxt.ui.widget.util.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks its OnScrollBottomListener for the next page once the user scrolls down to the last item.
 * It then stays loading (asking nothing more) until setLoading(false).
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    public interface OnScrollBottomListener {
        void onScrollBottom();
    }

    private final LinearLayoutManager layoutManager;
    private final OnScrollBottomListener onScrollBottomListener;
    private boolean loading = false;

    public RecyclerScrollListener(LinearLayoutManager layoutManager, OnScrollBottomListener listener) {
        this.layoutManager = layoutManager;
        this.onScrollBottomListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            return;
        }
        if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
            loadMoreList();
        }
    }

    /** Asks for the next page now, unless a page is already being loaded. */
    public void loadMoreList() {
        if (loading) {
            return;
        }
        loading = true;
        onScrollBottomListener.onScrollBottom();
    }
}
