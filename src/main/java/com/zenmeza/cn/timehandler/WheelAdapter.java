/*
 * Supplies a wheel's item count and item texts, plus the widest text for measuring its width.
 */
package com.zenmeza.cn.timehandler;

/** Items shown by a {@link WheelView}. */
public interface WheelAdapter {

    int getItemCount();

    /** The text of an item, or null outside 0..getItemCount()-1. */
    String getItem(int index);

    /** Widest item text, in characters. */
    int getTextLength();
}
