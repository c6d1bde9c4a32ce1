/*
 * Lays cells out row by row. rebuild() asks the adapter for every view at once, reusing only the
 * old view at the same index. onMeasure walks the cells to add up row heights, and onLayout
 * repeats the same walk to place them. Both walks must use the same wrapping rule, or the measured
 * height and the placement disagree. A GestureDetector turns touches into item clicks and long
 * presses, and the long-press hook lets a subclass start dragging. An adapter that also implements
 * OnLayoutChangedListener is told where each cell went.
 */
package com.zenmeza.cn.menu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose cells may take several columns: each child's LayoutParams.span says how many of
 * the grid's columns it covers, and a cell that does not fit in the rest of a row starts the
 * next row. The grid is as tall as its rows (it sits in a ScrollView). Taps and long presses go
 * to the usual AdapterView item listeners.
 */
public class SpanVariableGridView extends AdapterView<ListAdapter> {

    /** Told where each child was placed. */
    public interface OnLayoutChangedListener {
        void onLayoutChanged(View childView, int gravity, int requestedWidth, int childLeft);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Number of columns the cell asks for, one by default; spanOf clamps it to the grid's
         * column range.
         */
        public int span = 1;

        /**
         * Copies width and height; span is carried over only from this class's own params, so any
         * other kind of params starts at 1.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                span = ((LayoutParams) source).span;
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static final int DEFAULT_COLUMNS = 4;

    protected ListAdapter adapter;
    private int columns = DEFAULT_COLUMNS;
    /**
     * Cells in adapter order; list index equals adapter position, which the touch and drag code
     * rely on.
     */
    private final List<View> cells = new ArrayList<View>();
    private final GestureDetector gestureDetector;

    /**
     * Any data change, or the data becoming invalid, rebuilds every cell rather than updating in
     * place.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public SpanVariableGridView(Context context) {
        this(context, null);
    }

    public SpanVariableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector see the later tap and long press of
                // the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                // Touches in padding or in the space after the last cell find no cell and return
                // false, falling through to the default touch handling.
                if (position >= 0) {
                    performItemClick(cells.get(position), position, adapter.getItemId(position));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (position >= 0 && getOnItemLongClickListener() != null) {
                    getOnItemLongClickListener().onItemLongClick(SpanVariableGridView.this, cells.get(position),
                            position, adapter.getItemId(position));
                }
                // The hook runs even without a long-click listener and even for -1, so the
                // subclass decides what to do with a miss.
                onItemLongPressed(position, e);
            }
        });
    }

    /** Called after a long press on a cell (position -1 when none); drag support starts here. */
    protected void onItemLongPressed(int position, MotionEvent e) {
    }

    public void setColumnCount(int columns) {
        // Values below 1 become 1, which also keeps the column-width division from dividing by
        // zero.
        this.columns = Math.max(1, columns);
        requestLayout();
    }

    public int getColumnCount() {
        return columns;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching from the old adapter first stops it from triggering further rebuilds of this
        // grid.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    protected void rebuild() {
        // Old views are kept only to be offered back to getView as the convert view for the same
        // index.
        List<View> old = new ArrayList<View>(cells);
        // Removing and adding in layout skips a layout request per child; the single requestLayout
        // after the loop covers the whole rebuild.
        removeAllViewsInLayout();
        cells.clear();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (!(lp instanceof LayoutParams)) {
                    // Children without params get full-width, wrap-height params; other params are
                    // wrapped and get span 1.
                    lp = lp == null ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT) : new LayoutParams(lp);
                }
                addViewInLayout(child, -1, lp, true);
                cells.add(child);
            }
        }
        requestLayout();
        invalidate();
    }

    protected int getCellCount() {
        return cells.size();
    }

    protected View getCell(int position) {
        return cells.get(position);
    }

    private int spanOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int span = lp instanceof LayoutParams ? ((LayoutParams) lp).span : 1;
        // Clamps to 1..columns, so span 0 becomes 1 and span 6 on a four-column grid becomes 4.
        return Math.max(1, Math.min(columns, span));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops the remainder: 481 px across 4 columns gives 120 px columns and
        // leaves 1 px unused at the right.
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
        int used = 0;
        int rowHeight = 0;
        int height = getPaddingTop() + getPaddingBottom();
        for (View child : cells) {
            int span = spanOf(child);
            // Wrap rule: on a 4-column grid, spans 2, 1 and 2 fill 3 columns with the first two
            // cells; the third needs 5 > 4 and starts a new row, leaving one column empty.
            if (used + span > columns) {
                height += rowHeight;
                used = 0;
                rowHeight = 0;
            }
            // Width is fixed to the spanned columns and height is left free, so each row takes the
            // height of its tallest cell.
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth * span, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            used += span;
        }
        // Adds the last row, which the loop never closes.
        height += rowHeight;
        // resolveSize lets an exact or at-most height from the parent limit the summed content
        // height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int columnWidth = (r - l - getPaddingLeft() - getPaddingRight()) / columns;
        int used = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        OnLayoutChangedListener listener = adapter instanceof OnLayoutChangedListener
                ? (OnLayoutChangedListener) adapter : null;
        for (View child : cells) {
            int span = spanOf(child);
            if (used + span > columns) {
                y += rowHeight;
                used = 0;
                rowHeight = 0;
            }
            int x = getPaddingLeft() + used * columnWidth;
            // The cell is placed at its measured size, whose width is the full span fixed in
            // onMeasure.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            used += span;
            if (listener != null) {
                // Gravity is always LEFT, and the width passed is the span's full column width.
                listener.onLayoutChanged(child, Gravity.LEFT, columnWidth * span, x);
            }
        }
    }

    /**
     * Linear scan over layout bounds; translation is not considered, and the first cell containing
     * the point wins.
     */
    public int pointToPosition(int x, int y) {
        for (int i = 0; i < cells.size(); i++) {
            View child = cells.get(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; only events it does not consume reach the default
        // AdapterView handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
