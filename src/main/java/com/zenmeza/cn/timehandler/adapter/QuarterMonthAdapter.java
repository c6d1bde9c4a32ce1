/*
 * Supplies 17 fixed labels: the whole year at index 0, quarters 1 to 4 at indexes 1 to 4, and
 * months 01 to 12 at indexes 5 to 16.
 */
package com.zenmeza.cn.timehandler.adapter;

import com.zenmeza.cn.timehandler.WheelAdapter;

/**
 * 选择季度，月的表格适配数据
 */
public class QuarterMonthAdapter implements WheelAdapter {

    private String items[] = new String[]{"全年", "1季度", "2季度", "3季度", "4季度", "01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"};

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
        return 8;
    }
}
