/*
 * Shows the integer start + index for each index from start to end inclusive, as text with
 * single-digit values padded by a leading zero and the result optionally passed through a format
 * string.
 */
package com.zenmeza.cn.timehandler.adapter;

import com.zenmeza.cn.timehandler.WheelAdapter;

/**
 * 数字范围表格
 */
public class FormattedRangeAdapter implements WheelAdapter {

    // range 默认范围
    private int start;
    private int end;
    private String format;

    /**
     * @param start 起始值
     * @param end   结束值
     */
    public FormattedRangeAdapter(int start, int end) {
        this(start, end, null);
    }

    /**
     * @param start  起始值
     * @param end    结束值
     * @param format 格式化文本
     */
    public FormattedRangeAdapter(int start, int end, String format) {
        this.start = start;
        this.end = end;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0..getItemCount()-1 give null.
        if (index >= 0 && index < getItemCount()) {
            int value = start + index;
            // Values below 10 are padded first, so the format receives a String here but an int in
            // the other branch; e.g. start 1, index 4 gives "05".
            if (value < 10) {
                String item = "0" + value;
                return format != null ? String.format(format, item) : item;
            } else {
                return format != null ? String.format(format, value) : Integer.toString(value);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The count is inclusive: start 1, end 31 gives 31 items.
        return end - start + 1;
    }

    @Override
    public int getTextLength() {
        return 6;
    }
}
