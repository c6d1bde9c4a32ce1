package com.zenmeza.cn.timehandler.adapter;

import com.zenmeza.cn.timehandler.WheelAdapter;

/**
 * The simplest adapter for numeric wheel. Could be used either for numbers or
 * for numbers with same formatting.
 */
public class NumericRangeAdapter implements WheelAdapter {

    // range
    private int start;
    private int end;
    // format
    private String format;

    /**
     * Constructor
     *
     * @param start the wheel start value
     * @param end   the wheel end value
     */
    public NumericRangeAdapter(int start, int end) {
        this(start, end, null);
    }

    /**
     * Constructor
     *
     * @param start  the wheel start value
     * @param end    the wheel end value
     * @param format the format string
     */
    public NumericRangeAdapter(int start, int end, String format) {
        this.start = start;
        this.end = end;
        this.format = format;
    }

    /**
     * Index 0 maps to start, so with start 1970 index 54 is 2024. Values below 10 become "0" +
     * value and reach the format as a String; other values reach it as an int.
     */
    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemCount()) {
            int value = start + index;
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
        // Both ends are inclusive, so 1970..2100 gives 131 items.
        return end - start + 1;
    }

    @Override
    public int getTextLength() {
        return 5;
    }
}
