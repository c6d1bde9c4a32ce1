/*
 * Lets the user pick a year plus the whole year, a quarter or a month from QuarterMonthAdapter,
 * and reports the year, a period string and a display label through YearQuarterListener.
 */
package com.zenmeza.cn.timehandler.picker;

import android.content.Context;
import android.view.View;

import com.zenmeza.cn.timehandler.adapter.NumericRangeAdapter;
import com.zenmeza.cn.timehandler.adapter.QuarterMonthAdapter;

/**
 * 年份入口
 */
public class YearQuarterPickerPopup extends BasePickerPopup {

    YearQuarterListener listener;
    QuarterMonthAdapter quarterAdapter;

    public static YearQuarterPickerPopup create(Context context) {
        return new YearQuarterPickerPopup(context);
    }

    public YearQuarterPickerPopup(Context context) {
        super(context);
    }

    public void open(YearQuarterListener listener) {
        this.listener = listener;
        show();
    }

    /**
     * 返回年份、年份-月份值和显示文本，如：2016年1季度
     */
    @Override
    public void onConfirm() {
        int _year = yearWheel.getCurrentItem() + minYear;
        int index = monthWheel.getCurrentItem();
        String value = "";
        // The whole year repeats the year, e.g. period "2016-2016".
        if (index == 0) {
            value = _year + "";
        } else if (1 == index) {
            // A quarter becomes its three month numbers, e.g. index 2 gives "2016-4,5,6".
            value = "1,2,3";
        } else if (2 == index) {
            value = "4,5,6";
        } else if (3 == index) {
            value = "7,8,9";
        } else if (4 == index) {
            value = "10,11,12";
        } else {
            // Indexes 5..16 are months 1..12, and single digits gain a leading zero, e.g. index 5
            // gives "2016-01".
            value = String.valueOf(index - 4);
            if (value.length() <= 1) {
                value = "0" + value;
            }
        }

        // The label appends the adapter text, e.g. "2016年2季度" for index 2.
        listener.onPeriodSelected(_year + "", _year + "-" + value, _year + "年" +
                quarterAdapter.getItem(index));
    }

    @Override
    public void setupAdapters() {
        yearWheel.setAdapter(new NumericRangeAdapter(minYear, maxYear));
        yearWheel.setLabel("年");// 添加文字
        yearWheel.setCurrentItem(year - minYear);

        monthWheel.setVisibility(View.VISIBLE);
        monthWheel.setAdapter(quarterAdapter = new QuarterMonthAdapter());
        // Resets to the whole-year entry on every show.
        monthWheel.setCurrentItem(0);
    }

    public interface YearQuarterListener {
        void onPeriodSelected(String year, String period, String label);
    }
}
