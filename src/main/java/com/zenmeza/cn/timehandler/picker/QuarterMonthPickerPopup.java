/*
 * Lets the user pick a year plus the whole year, a half year, a quarter or a month, and reports
 * the choice through QuarterMonthListener. setupAdapters fills the year wheel at the stored year
 * and the second wheel with YearHalfQuarterMonthAdapter at its first entry. onConfirm turns the
 * second wheel's index into a number sent as the month string, together with a label that joins
 * the year and the period text.
 */
package com.zenmeza.cn.timehandler.picker;

import android.content.Context;
import android.view.View;

import com.zenmeza.cn.analysischat.DateRangeType;
import com.zenmeza.cn.timehandler.adapter.NumericRangeAdapter;
import com.zenmeza.cn.timehandler.adapter.YearHalfQuarterMonthAdapter;

/**
 * 季度月份入口
 */
public class QuarterMonthPickerPopup extends BasePickerPopup {

    QuarterMonthListener listener;
    /**
     * Assigned during show and read by onConfirm, so it is valid only after the popup has been
     * shown.
     */
    YearHalfQuarterMonthAdapter periodAdapter;

    public static QuarterMonthPickerPopup create(Context context) {
        return new QuarterMonthPickerPopup(context);
    }

    public void open(QuarterMonthListener listener) {
        this.listener = listener;
        show();
    }

    public QuarterMonthPickerPopup(Context context) {
        super(context);
    }

    @Override
    public void onConfirm() {

        int _year = yearWheel.getCurrentItem() + minYear;
        int index = monthWheel.getCurrentItem();
        // For example, year 2016 at index 9 gives label "2016-03月" and month "3".
        String label = periodAdapter.getItems()[index];
        int month = monthOfPeriod(index);

        listener.onPeriodSelected(_year + "", month + "", _year + "-" + label);
    }

    public interface QuarterMonthListener {
        void onPeriodSelected(String year, String month, String label);
    }

    /**
     * Indexes 0..6 map to DateRangeType values in the adapter's label order; larger indexes are
     * months.
     */
    private int monthOfPeriod(int index) {
        int returnMonth = 0;
        switch (index) {
            case 0:
                // 全年
                returnMonth = DateRangeType.FULL_YEAR;
                break;
            case 1:
                // 上半
                returnMonth = DateRangeType.FIRST_HALF_YEAR;
                break;
            case 2:
                // 下半
                returnMonth = DateRangeType.SECOND_HALF_YEAR;
                break;
            case 3:
                // 一季度
                returnMonth = DateRangeType.FIRST_QUARTER;
                break;
            case 4:
                // 二季度
                returnMonth = DateRangeType.SECOND_QUARTER;
                break;
            case 5:
                // 三季度
                returnMonth = DateRangeType.THIRD_QUARTER;
                break;
            case 6:
                // 四季度
                returnMonth = DateRangeType.FOURTH_QUARTER;
                break;
            default:
                // Index 7 is month 01, so subtracting 6 gives 1..12; a negative index gives 0.
                if (index > 6) {
                    returnMonth = index - 6;
                }
                break;
        }
        return returnMonth;
    }

    @Override
    public void setupAdapters() {
        configureWheels();
    }

    /**
     * 仅显示年、半年度、季度、月
     */
    private void configureWheels() {
        yearWheel.setAdapter(new NumericRangeAdapter(minYear, maxYear));
        yearWheel.setLabel("年");// 添加文字
        yearWheel.setCurrentItem(year - minYear);

        monthWheel.setVisibility(View.VISIBLE);
        monthWheel.setAdapter(periodAdapter = new YearHalfQuarterMonthAdapter());
        // Resets to the whole-year entry on every show.
        monthWheel.setCurrentItem(0);
    }
}
