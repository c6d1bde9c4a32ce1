/*
 * Draws a column of adapter items around a highlighted middle row and turns touch gestures into
 * index changes. Drags add up in scrollOffset through scrollBy, and each whole item height passed
 * moves the current index one step through moveBy; a fling jumps straight by a count taken from
 * its speed. Every index change goes through setCurrentItem, which wraps or rejects out-of-range
 * indexes and notifies the changing listeners. onDraw reads currentItem, scrollOffset and textSize
 * on every frame, and scrollOffset is dropped when the finger lifts, so the wheel snaps onto the
 * current row.
 */
package com.zenmeza.cn.timehandler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle (followed by the label),
 * dragging or flinging turns the wheel one item per item height, and a cyclic wheel wraps from
 * the last item to the first.
 */
public class WheelView extends View {

    /**
     * The number of rows the measured height holds; onDraw paints one more on each side, so rows
     * sliding in during a drag are drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** Text size in pixels, set by the picker before showing. */
    public int textSize = 36;

    private WheelAdapter adapter;
    /**
     * An index into the adapter; setAdapter keeps it below the item count, and setCurrentItem only
     * changes it to a value in range.
     */
    private int currentItem;
    private boolean cyclic;
    private String label;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    /**
     * Drag distance in pixels not yet turned into whole items, positive when the content moves up;
     * after each scrollBy it stays under one item height in size.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setFakeBoldText(true);
        linePaint.setColor(0xFFCCCCCC);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the later scroll and fling events reach
                // this detector.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which moves toward higher
                // indexes.
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: an upward fling at 4000 px/s gives velocityY -4000, and 4000 / 2000 * 3
                // = 6 items forward; below about 667 px/s the cast gives 0 and the fling is
                // ignored.
                int items = (int) (-velocityY / 2000f * 3);
                if (items != 0) {
                    // Drops the partial drag so the jump lands exactly on a row.
                    scrollOffset = 0;
                    moveBy(items);
                }
                return true;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Example: with current index 30, a new adapter of 28 items moves the index to 27, and an
        // empty adapter gives 0; listeners are not told of this move.
        if (adapter != null && currentItem >= adapter.getItemCount()) {
            currentItem = Math.max(0, adapter.getItemCount() - 1);
        }
        // The width depends on the adapter's text length, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        if (index < 0 || index >= count) {
            if (cyclic) {
                // Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1; Java's % keeps
                // the sign of the left side, hence the second + count.
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Loops over a copy, so a listener may add listeners without a
            // ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // Each row is twice the text size, which is 72 pixels at the default of 36.
        return (int) (textSize * 2f);
    }

    private void scrollBy(float distance) {
        scrollOffset += distance;
        int itemHeight = getItemHeight();
        // The cast truncates toward zero in both directions: an offset of 100 with 72-pixel rows
        // gives 1 item and leaves 28, and -100 gives -1 and leaves -28.
        int items = (int) (scrollOffset / itemHeight);
        if (items != 0) {
            scrollOffset -= items * itemHeight;
            moveBy(items);
        }
        invalidate();
    }

    private void moveBy(int items) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int target = currentItem + items;
        if (!cyclic) {
            // A non-cyclic wheel clamps the target instead, because setCurrentItem ignores
            // out-of-range indexes there.
            target = Math.max(0, Math.min(adapter.getItemCount() - 1, target));
        }
        setCurrentItem(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true with no adapter consumes the touch without moving anything.
        if (!isEnabled() || adapter == null) {
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling drops the partial offset, which snaps the drawing back onto
            // the current row.
            scrollOffset = 0;
            invalidate();
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chars = adapter != null ? Math.max(adapter.getTextLength(), 2) : 2;
        int labelChars = label != null ? label.length() : 0;
        // Allows about 0.7 of the text size per character, plus one spare character: 4-character
        // items with a 1-character label at size 36 give (4 + 1 + 1) * 36 * 0.7 = 151 pixels plus
        // padding.
        int wantedWidth = (int) ((chars + labelChars + 1) * textSize * 0.7f) + getPaddingLeft() + getPaddingRight();
        // Five rows make 360 pixels at the default size; resolveSize then applies the parent's
        // limits.
        int wantedHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    private String textAt(int index) {
        if (adapter == null) {
            return null;
        }
        int count = adapter.getItemCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            // A non-cyclic wheel shows blanks past either end, and a cyclic one wraps the same way
            // setCurrentItem does.
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        itemPaint.setTextSize(textSize);
        valuePaint.setTextSize(textSize);
        // Two lines one item height apart frame the middle row, centred on the view.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // half is 3, so seven rows, from -3 to 3, are drawn around the current one.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = textAt(currentItem + i);
            if (text == null) {
                continue;
            }
            // Rows shift against scrollOffset, and adding textSize / 3 lowers the baseline so the
            // text sits near the middle of its row.
            float y = centerY + i * itemHeight - scrollOffset + textSize / 3f;
            if (i == 0) {
                // Only the middle row gets the bold black paint and the label appended.
                canvas.drawText(label != null ? text + label : text, centerX, y, valuePaint);
            } else {
                canvas.drawText(text, centerX, y, itemPaint);
            }
        }
    }
}
