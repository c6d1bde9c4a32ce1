/*
 * Supplies seven fixed labels in the order whole year, first half, second half, then quarters 1 to
 * 4; pickers turn the selected index into a period by this order, so reordering the array changes
 * what they report.
 */
package com.zenmeza.cn.timehandler.adapter;

import com.zenmeza.cn.timehandler.WheelAdapter;

/**
 * 选择半年度，和季度的表格适配数据
 */
public class HalfYearQuarterAdapter implements WheelAdapter {

    private String items[] = new String[]{"全年", "上半年", "下半年", "1季度", "2季度", "3季度", "4季度"};

    /**
     * get all labels
     */
    public String[] getItems() {

        return items;
    }

    @Override
    public String getItem(int index) {
        return items[index];
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public int getTextLength() {
        return 6;
    }
}
