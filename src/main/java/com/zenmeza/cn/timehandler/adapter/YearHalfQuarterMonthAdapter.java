/*
 * Supplies 19 fixed labels: the whole year, the two half years, quarters 1 to 4 at indexes 3 to 6,
 * and months 01 to 12 at indexes 7 to 18.
 */
package com.zenmeza.cn.timehandler.adapter;

import com.zenmeza.cn.timehandler.WheelAdapter;

/**
 * 选择年、半年度，季度，月的表格适配数据
 */
public class YearHalfQuarterMonthAdapter implements WheelAdapter {

    private String items[] = new String[]{"全年", "上半年", "下半年", "1季度", "2季度", "3季度", "4季度", "01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"};

    /**
     * get all labels
     */
    public String[] getItems() {

        // Returns the same array the wheel reads, not a copy.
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
        return 8;
    }
}
