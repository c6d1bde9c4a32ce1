/*
 * Wraps a StickyHeaderAdapter in HeaderWrapper, which turns the item list into a flat list of grid
 * cells so that every group starts at column 0 behind a header cell padded to a full row. The grid
 * only ever sees the wrapper, and the internal click listener maps a clicked cell back to the
 * delegate's position, dropping header and filler cells. The grouping depends on columns, so a
 * column change rebuilds the cells.
 */
package com.zenmeza.cn.widget.stickygridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that, given a StickyHeaderAdapter, starts each group on a new row under its
 * header (the header takes a whole row). Item clicks report the adapter's own positions.
 */
public class StickyGridHeadersGridView extends GridView {

    private static final int DEFAULT_COLUMNS = 4;
    /**
     * Column count the cell layout is built for, kept in step with the grid by setNumColumns.
     */
    private int columns;
    private OnItemClickListener itemClickListener;
    private HeaderWrapper wrapper;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.numColumns});
        if (!a.hasValue(0) || columns <= 0) {
            columns = DEFAULT_COLUMNS;
        }
        a.recycle();
        super.setNumColumns(columns);
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener == null) {
                    return;
                }
                // Without a wrapper, positions already belong to the adapter.
                int original = wrapper != null ? wrapper.originalPosition(position) : position;
                if (original >= 0) {
                    itemClickListener.onItemClick(parent, view, original, id);
                }
            }
        });
    }

    @Override
    public void setNumColumns(int numColumns) {
        if (numColumns > 0) {
            // A value of 0 or less, such as AUTO_FIT, leaves columns unchanged while the grid
            // itself receives that value.
            columns = numColumns;
        }
        super.setNumColumns(numColumns);
        if (wrapper != null) {
            wrapper.rebuild();
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener is stored rather than passed to the grid, because the grid's own listener,
        // set in the constructor, translates positions first.
        itemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyHeaderAdapter) {
            wrapper = new HeaderWrapper((StickyHeaderAdapter) adapter);
            super.setAdapter(wrapper);
        } else {
            wrapper = null;
            super.setAdapter(adapter);
        }
    }

    /** Cells: a header cell, empty cells filling its row, the group's items, filler cells. */
    private class HeaderWrapper extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int FILLER = -2;
        private final StickyHeaderAdapter delegate;
        /**
         * One entry per grid cell: a delegate position, HEADER or FILLER.
         */
        private final List<Integer> cells = new ArrayList<Integer>();
        /**
         * For a header cell, this is the delegate position of the first item in its group, which
         * is passed to getHeaderView.
         */
        private final List<Integer> headerOf = new ArrayList<Integer>();

        HeaderWrapper(StickyHeaderAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                }
            });
            build();
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        private void build() {
            cells.clear();
            headerOf.clear();
            int count = delegate.getCount();
            for (int i = 0; i < count; i++) {
                // A group starts at the first item and wherever the header id differs from the
                // previous item's.
                if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
                    // For example, 4 columns and header ids A, A, A, B, B give cells H F F F 0 1 2
                    // F H F F F 3 4, where a filler closes the first group's row before the second
                    // header.
                    while (cells.size() % columns != 0) {
                        add(FILLER, i);
                    }
                    add(HEADER, i);
                    while (cells.size() % columns != 0) {
                        add(FILLER, i);
                    }
                }
                add(i, i);
            }
        }

        private void add(int cell, int group) {
            cells.add(cell);
            headerOf.add(group);
        }

        int originalPosition(int position) {
            // Header cells, filler cells and out-of-range positions give a negative result, so the
            // click is ignored.
            return position >= 0 && position < cells.size() ? cells.get(position) : -1;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int p = cells.get(position);
            return p >= 0 ? delegate.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = cells.get(position);
            return p >= 0 ? delegate.getItemId(p) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position) >= 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // false makes the grid ask isEnabled, so header and filler cells cannot be clicked or
            // selected.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra view types keep headers and fillers from being recycled into item views;
            // the delegate's own types must stay below its count.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int p = cells.get(position);
            if (p == HEADER) {
                return delegate.getViewTypeCount();
            }
            if (p == FILLER) {
                return delegate.getViewTypeCount() + 1;
            }
            return delegate.getItemViewType(p);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = cells.get(position);
            if (p == HEADER) {
                return delegate.getHeaderView(headerOf.get(position), convertView, parent);
            }
            if (p == FILLER) {
                View filler = convertView != null ? convertView : new View(parent.getContext());
                // The filler is invisible but still occupies its cell, so the row keeps its
                // spacing.
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            return delegate.getView(p, convertView, parent);
        }
    }
}
