/*
 * Feeds a wheel with the labels of the week ranges that DateUtils.getWeekRanges returns for the
 * given count, and exposes the DateRange list itself so a picker can map the selected wheel index
 * back to a range.
 */
package com.zenmeza.cn.timehandler.adapter;

import com.zenmeza.cn.timehandler.WheelAdapter;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

/**
 * 时间段表格适配器
 */
public class  DateItemAdapter implements WheelAdapter {
    List<DateUtils.DateRange> items;

    /**
     * @param weeks 创建x周以来
     */
    public DateItemAdapter(int weeks) {
        try {
            // If this throws, the error is only printed and items stays null, so getItemCount then
            // reports 0.
            items = DateUtils.getWeekRanges(weeks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get all labels
     */
    public List<DateUtils.DateRange> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index).label;
    }

    @Override
    public int getTextLength() {
        return 30;
    }
}
