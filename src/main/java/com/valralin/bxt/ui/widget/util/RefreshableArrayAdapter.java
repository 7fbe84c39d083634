package com.valralin.bxt.ui.widget.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter for a paged list: each page is added as one batch whose size is kept as the last
 * item count (a full page means more may follow). In reverse add mode a batch goes in at the top,
 * keeping its own order (older history above what is shown).
 */
public class RefreshableArrayAdapter<T> extends ArrayAdapter<T> {
    private final int layoutResourceId;
    private int lastItemCnt = 0;
    private boolean reverseAddMode = false;

    public RefreshableArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.layoutResourceId = resource;
    }

    public int getLayoutResourceId() {
        return layoutResourceId;
    }

    public void setReverseAddMode(boolean reverseAddMode) {
        this.reverseAddMode = reverseAddMode;
    }

    public void addItemsAndSaveLastItemCnt(List<T> items) {
        lastItemCnt = items.size();
        setNotifyOnChange(false);
        for (int i = 0; i < items.size(); i++) {
            if (reverseAddMode) {
                insert(items.get(i), i);
            } else {
                add(items.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public int getLastItemCnt() {
        return lastItemCnt;
    }

    public void removeItem(int position) {
        remove(getItem(position));
    }
}
