/*
 * Adds drag-and-drop on top of SpanVariableGridView. The long-press hook records the start cell
 * only when drag mode is on. onTouchEvent then takes every event, moves the cell by translation
 * and tracks which other cell lies under the finger. endDrag resets state and reports either a
 * move or a cancel. An optional GridScrollStrategy is told when dragging starts and stops and is
 * asked to scroll near the edges. Drag mode is one-shot: endDrag turns it off, so enterDragMode
 * must be called again before each drag.
 */
package com.zenmeza.cn.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A SpanVariableGridView whose cells can be rearranged: after enterDragMode() (a long press),
 * the pressed cell follows the finger, and on release over another cell the listener's
 * onItemMoved(from, to) reports the move (the owner reorders its data).
 */
public class CoolDragAndDropGridView extends SpanVariableGridView {

    public interface DragAndDropListener {
        void onDragCancelled(int position);

        void onDragMoving(int startPosition, int endPosition);

        void onItemMoved(int oldPosition, int newPosition);
    }

    private DragAndDropListener dragAndDropListener;
    private GridScrollStrategy scrollingStrategy;
    private boolean dragMode;
    /**
     * INVALID_POSITION means no drag is in progress; onTouchEvent uses it to choose between
     * dragging and normal grid handling.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * The last cell the finger passed over. It starts equal to dragPosition, so a release before
     * reaching another cell counts as a cancel.
     */
    private int targetPosition = INVALID_POSITION;
    /**
     * Touch point of the long press; the cell's translation is the finger's offset from it. A
     * finger moving from (100,50) to (130,20) shifts the cell by (30,-30).
     */
    private float downX, downY;

    public CoolDragAndDropGridView(Context context) {
        super(context);
    }

    public CoolDragAndDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragAndDropListener(DragAndDropListener listener) {
        this.dragAndDropListener = listener;
    }

    public void setScrollingStrategy(GridScrollStrategy strategy) {
        this.scrollingStrategy = strategy;
    }

    /** The next long-pressed cell (or the one just pressed) may be dragged. */
    public void enterDragMode() {
        dragMode = true;
    }

    @Override
    protected void onItemLongPressed(int position, MotionEvent e) {
        // A long press outside any cell (position -1), or while drag mode is off, leaves the grid
        // untouched.
        if (dragMode && position != INVALID_POSITION) {
            dragPosition = position;
            targetPosition = position;
            downX = e.getX();
            downY = e.getY();
            if (scrollingStrategy != null) {
                scrollingStrategy.setDragging(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a long press starts a drag, touches go to the grid's gesture handling. Once
        // dragging, every event is consumed here, so taps and long presses are not detected
        // meanwhile.
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        View cell = getCell(dragPosition);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                cell.setTranslationX(event.getX() - downX);
                cell.setTranslationY(event.getY() - downY);
                // Only a change of cell fires onDragMoving, and gaps between cells keep the last
                // target, so a drop over a gap still moves to the last cell passed.
                int over = pointToPositionIgnoring((int) event.getX(), (int) event.getY());
                if (over != INVALID_POSITION && over != targetPosition) {
                    targetPosition = over;
                    if (dragAndDropListener != null) {
                        dragAndDropListener.onDragMoving(dragPosition, targetPosition);
                    }
                }
                if (scrollingStrategy != null) {
                    // Converts the finger to the parent's visible area as grid y plus the grid's
                    // top minus the parent's scroll; y 40, top 200 and scroll 180 give 60. The
                    // cell height is the edge band, and a quarter of it is the step.
                    scrollingStrategy.scrollForDrag((int) event.getY() + getTop() - ((View) getParent()).getScrollY(), cell.getHeight(), cell.getHeight() / 4);
                }
                return true;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                return true;
            // Any other action, such as an extra pointer going down, is swallowed while a drag is
            // in progress.
            default:
                return true;
        }
    }

    private int pointToPositionIgnoring(int x, int y) {
        for (int i = 0; i < getCellCount(); i++) {
            // The dragged cell is skipped because its layout bounds ignore its translation;
            // otherwise the finger near the start point would always find that cell.
            if (i == dragPosition) {
                continue;
            }
            View child = getCell(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    private void endDrag(boolean drop) {
        int from = dragPosition;
        int to = targetPosition;
        View cell = getCell(from);
        cell.setTranslationX(0);
        cell.setTranslationY(0);
        // State is reset before the listener is called, so a listener that rebuilds the adapter or
        // starts a new drag sees a grid with no drag in progress.
        dragPosition = INVALID_POSITION;
        targetPosition = INVALID_POSITION;
        dragMode = false;
        if (scrollingStrategy != null) {
            scrollingStrategy.setDragging(false);
        }
        if (dragAndDropListener == null) {
            return;
        }
        // A drop counts as a move only with a target other than the start; ACTION_CANCEL, or a
        // release without a change of cell, reports onDragCancelled.
        if (drop && to != INVALID_POSITION && to != from) {
            dragAndDropListener.onItemMoved(from, to);
        } else {
            dragAndDropListener.onDragCancelled(from);
        }
    }
}
