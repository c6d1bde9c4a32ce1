/*
 * Lays every adapter item out in one row, shifted left by scrollX, and moves that offset from drag
 * gestures. Views are created during layout: a data change or a new adapter only sets dataChanged
 * and requests layout. The next onLayout then rebuilds the children, measures them, sums their
 * widths into contentWidth and clamps scrollX. Scrolling afterwards only repositions the already
 * measured children.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An AdapterView that lays its items out in one horizontal row, scrolled sideways by dragging;
 * tapping an item calls the OnItemClickListener. Meant for short lists such as picked photos.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels of content hidden past the left edge, kept between 0 and contentWidth minus the view
     * width.
     */
    private int scrollX;
    private int contentWidth;
    private boolean dataChanged = true;
    /**
     * Children in adapter order, so an index is also the adapter position used for item clicks.
     */
    private final List<View> itemViews = new ArrayList<View>();
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes dispatchTouchEvent return true, so the parent
                // keeps sending this gesture's later events here.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so dragging the finger 30 px
                // to the left adds 30 to scrollX and moves the content left.
                scrollToX(scrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left end.
        scrollX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void scrollToX(int x) {
        // For example, content 900 px wide in a 400 px view lets scrollX run from 0 to 500;
        // content narrower than the view cannot scroll.
        int max = Math.max(0, contentWidth - getWidth());
        scrollX = Math.max(0, Math.min(max, x));
        positionChildren();
        invalidate();
    }

    private void rebuildChildren() {
        List<View> old = new ArrayList<View>(itemViews);
        removeAllViewsInLayout();
        itemViews.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // The old child at the same index is offered back as convertView, so adapters that
            // recycle views avoid inflating on every change.
            View convert = i < old.size() ? old.get(i) : null;
            View child = adapter.getView(i, convert, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout adds the child without requesting another layout pass from inside
            // this one.
            addViewInLayout(child, -1, lp, true);
            itemViews.add(child);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            rebuildChildren();
            dataChanged = false;
        }
        int height = bottom - top;
        contentWidth = 0;
        for (View child : itemViews) {
            LayoutParams lp = child.getLayoutParams();
            // Height is exact for a fixed or MATCH_PARENT height and at most the view's height for
            // WRAP_CONTENT. Width is exact when fixed and otherwise the child's natural width.
            int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);
            contentWidth += child.getMeasuredWidth();
        }
        // Re-clamps after the content or the view width shrinks: scrollX 500 with content now 600
        // px wide in a 400 px view becomes 200.
        scrollX = Math.max(0, Math.min(scrollX, Math.max(0, contentWidth - (right - left))));
        positionChildren();
    }

    private void positionChildren() {
        // Every child is laid out, including those outside the visible area.
        int x = -scrollX;
        for (View child : itemViews) {
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first so their own taps still work, and the detector always sees
        // it too, for drags and item taps.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
