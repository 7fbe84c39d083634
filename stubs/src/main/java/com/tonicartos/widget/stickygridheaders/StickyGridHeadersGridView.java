/*
 * Stand-in for StickyGridHeaders (com.tonicartos.widget.stickygridheaders), which is not served
 * here: a plain version written from the app's caller (CollectionPageFragment), called members only.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows a StickyGridHeadersBaseAdapter's sections: each header takes a whole row
 * (its cell plus blank cells up to the row's end), its items follow, and the last row of a section
 * is padded with blank cells. Item clicks report the adapter's own item position. Headers scroll
 * with the grid (they never stick in this stand-in).
 */
public class StickyGridHeadersGridView extends GridView {
    private boolean areHeadersSticky = true;
    /** Set from the layout's numColumns by GridView's constructor, so no field initializer. */
    private int numColumns;
    private StickyGridHeadersBaseAdapter sectionAdapter;
    private OnItemClickListener itemClickListener;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAreHeadersSticky(boolean useStickyHeaders) {
        areHeadersSticky = useStickyHeaders;
    }

    public boolean areHeadersSticky() {
        return areHeadersSticky;
    }

    @Override
    public void setNumColumns(int columns) {
        numColumns = columns;
        super.setNumColumns(columns);
        if (getAdapter() instanceof Wrapper) {
            ((Wrapper) getAdapter()).rebuild();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            sectionAdapter = (StickyGridHeadersBaseAdapter) adapter;
            adapter = new Wrapper(sectionAdapter);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener == null) return;
                if (getAdapter() instanceof Wrapper) {
                    int itemPosition = ((Wrapper) getAdapter()).itemPosition(position);
                    if (itemPosition >= 0) {
                        itemClickListener.onItemClick(parent, view, itemPosition, id);
                    }
                } else {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /** Grid cells: >= 0 an item position, HEADER - s the header of section s, FILLER a blank cell. */
    private class Wrapper extends BaseAdapter {
        private static final int FILLER = -1;
        private static final int HEADER = -2;
        private final StickyGridHeadersBaseAdapter adapter;
        private final List<Integer> cells = new ArrayList<Integer>();

        Wrapper(StickyGridHeadersBaseAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                }
            });
            rebuild();
        }

        void rebuild() {
            cells.clear();
            // An auto-fit column count (GridView.AUTO_FIT, which is -1) counts here as one column,
            // so each header gets no blank cells and no section is padded. The library instead
            // works out the column count from the measured width.
            int columns = Math.max(numColumns, 1);
            int item = 0;
            for (int s = 0; s < adapter.getNumHeaders(); s++) {
                cells.add(HEADER - s);
                for (int i = 1; i < columns; i++) cells.add(FILLER);
                int count = adapter.getCountForHeader(s);
                for (int i = 0; i < count; i++) cells.add(item++);
                while (count % columns != 0) {
                    cells.add(FILLER);
                    count++;
                }
            }
            notifyDataSetChanged();
        }

        int itemPosition(int cell) {
            return cell < cells.size() ? cells.get(cell) : FILLER;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = cells.get(position);
            return item >= 0 ? adapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = cells.get(position);
            return item >= 0 && adapter.isEnabled(item);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = cells.get(position);
            if (item == FILLER) return adapter.getViewTypeCount();
            if (item <= HEADER) return adapter.getViewTypeCount() + 1;
            return adapter.getItemViewType(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = cells.get(position);
            if (item >= 0) {
                return adapter.getView(item, convertView, parent);
            }
            if (item == FILLER) {
                return convertView != null ? convertView : new View(getContext());
            }
            FrameLayout holder = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(getContext());
            View header = adapter.getHeaderView(HEADER - item, holder.getChildCount() > 0 ? holder.getChildAt(0) : null, holder);
            if (holder.getChildCount() == 0 || holder.getChildAt(0) != header) {
                holder.removeAllViews();
                holder.addView(header);
            }
            holder.setVisibility(header.getVisibility());
            return holder;
        }
    }
}
