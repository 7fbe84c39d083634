package com.valralin.bxt.ui.widget.util;

import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter for a paged list: subclasses add each page as a batch through
 * setLastItemCnt, and a full last batch means more may follow.
 */
public abstract class RefreshableExpandableListAdapter extends BaseExpandableListAdapter {
    private int lastItemCnt = 0;

    protected void setLastItemCnt(int lastItemCnt) {
        this.lastItemCnt = lastItemCnt;
    }

    public int getLastItemCnt() {
        return lastItemCnt;
    }
}
