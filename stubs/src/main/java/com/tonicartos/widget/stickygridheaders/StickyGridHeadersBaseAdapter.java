/*
 * Stand-in for StickyGridHeaders (com.tonicartos.widget.stickygridheaders), which is not served
 * here: a plain version written from the app's caller (CollectionPageFragment), called members only.
 */
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items fall into sections: getNumHeaders() sections, section s holding the
 * next getCountForHeader(s) items, each section shown under its header view.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
