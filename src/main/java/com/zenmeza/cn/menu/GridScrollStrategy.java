/*
 * Wraps one ScrollView for drag use. It blocks the view's touch interception during a drag and
 * nudges the scroll position when the drag point enters a band at the top or bottom. A null view
 * makes both methods do nothing.
 */
package com.zenmeza.cn.menu;

import android.widget.ScrollView;

/** Scrolls the ScrollView holding a drag-and-drop grid when a dragged cell nears its edges. */
public class GridScrollStrategy {

    private final ScrollView scrollView;

    public GridScrollStrategy(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * y is the drag point in the scroll view's visible area; within edge pixels of the top or
     * bottom the view scrolls by step. Returns how far it scrolled.
     */
    public int scrollForDrag(int y, int edge, int step) {
        if (scrollView == null) {
            return 0;
        }
        int before = scrollView.getScrollY();
        if (y < edge) {
            scrollView.scrollBy(0, -step);
        } else if (y > scrollView.getHeight() - edge) {
            scrollView.scrollBy(0, step);
        }
        // Returns the actual change rather than the step, so at either end of the scroll range the
        // result is 0 or smaller than step.
        return scrollView.getScrollY() - before;
    }

    /** Stops the scroll view from taking the touch while a cell is dragged. */
    public void setDragging(boolean dragging) {
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(dragging);
        }
    }
}
