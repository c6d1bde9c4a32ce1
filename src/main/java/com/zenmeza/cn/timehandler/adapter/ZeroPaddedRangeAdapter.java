/*
 * Shows each integer from start to end inclusive, padded to at least two digits by %02d; e.g.
 * start 0, index 5 gives "05" and index 23 gives "23".
 */
package com.zenmeza.cn.timehandler.adapter;

import com.zenmeza.cn.timehandler.WheelAdapter;

/**
 * 数字范围表格 0 填充
 */
public class ZeroPaddedRangeAdapter implements WheelAdapter {

    // range
    private int start;
    private int end;

    /**
     * @param start 起始值
     * @param end   结束值
     */
    public ZeroPaddedRangeAdapter(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemCount()) {
            int value = start + index;
            return String.format("%02d", value);
        }
        // Out-of-range indexes give an empty string, not null.
        return "";
    }

    @Override
    public int getItemCount() {
        return end - start + 1;
    }

    @Override
    public int getTextLength() {
        return 5;
    }
}
