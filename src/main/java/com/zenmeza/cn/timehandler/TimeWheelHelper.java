/*
 * Sets up the wheels of a time popup view either as year/month/day or as year/period, and reads
 * the choice back as text. setDate and setPeriod both call bindWheels first, which finds the
 * wheels, sizes their text from value and gives the year wheel its range. The getters turn wheel
 * indexes back into values, so one of the setters must have run first. In date mode, a shared
 * listener on the year and month wheels rebuilds the day range after each change.
 */
package com.zenmeza.cn.timehandler;

import android.view.View;

import com.zenmeza.cn.R;
import com.zenmeza.cn.timehandler.adapter.NumericRangeAdapter;
import com.zenmeza.cn.timehandler.adapter.QuarterMonthAdapter;
import com.zenmeza.cn.timehandler.picker.BasePickerPopup;
import com.zenmeza.cn.util.DateUtils;

/**
 * Drives the wheels of a time popup view: year/month/day for a day (setDate, getSelectedDate
 * "yyyy-MM-dd"), or year/period for a period (setPeriod, getSelectedPeriod "year-period", where period
 * 0 is the whole year, 1-4 the quarters and 5-16 the months January-December).
 * value is the screen size the wheel text is scaled from.
 */
public class TimeWheelHelper {
    /**
     * Read only when a setter binds the wheels, so set it before calling setDate or setPeriod.
     */
    public int value;
    private final View view;
    private WheelView yearWheel;
    private WheelView secondWheel;
    private WheelView dayWheel;

    public TimeWheelHelper(View view) {
        this.view = view;
    }

    private void bindWheels() {
        yearWheel = (WheelView) view.findViewById(R.id.one);
        secondWheel = (WheelView) view.findViewById(R.id.two);
        dayWheel = (WheelView) view.findViewById(R.id.three);
        // The integer division runs first: value 1920 gives 1920 / 100 = 19, and 19 * 4 = 76
        // pixels. A value of zero or less keeps the wheel's current size.
        int textSize = value > 0 ? value / 100 * 4 : yearWheel.textSize;
        yearWheel.textSize = textSize;
        secondWheel.textSize = textSize;
        // setPeriod never uses wheel three, so a view without it still works in period mode.
        if (dayWheel != null) {
            dayWheel.textSize = textSize;
        }
        yearWheel.setAdapter(new NumericRangeAdapter(BasePickerPopup.minYear, BasePickerPopup.maxYear));
        yearWheel.setLabel("年");
    }

    /** month is zero-based, as Calendar gives it. */
    public void setDate(int year, int month, int day) {
        bindWheels();
        yearWheel.setCyclic(true);
        yearWheel.setCurrentItem(year - BasePickerPopup.minYear);
        secondWheel.setAdapter(new NumericRangeAdapter(1, 12));
        secondWheel.setLabel("月");
        secondWheel.setCyclic(true);
        secondWheel.setCurrentItem(month);
        dayWheel.setCyclic(true);
        dayWheel.setLabel("日");
        // The day adapter must exist before setCurrentItem, which does nothing while a wheel has
        // no adapter.
        updateDays();
        dayWheel.setCurrentItem(day - 1);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        yearWheel.addChangingListener(listener);
        secondWheel.addChangingListener(listener);
    }

    private void updateDays() {
        int days = DateUtils.getDaysInMonth(yearWheel.getCurrentItem() + BasePickerPopup.minYear,
                secondWheel.getCurrentItem() + 1);
        // Example: moving to a 30-day month with day index 30 set makes setAdapter clamp the index
        // to 29, and the check below then finds nothing to change.
        dayWheel.setAdapter(new NumericRangeAdapter(1, days));
        if (dayWheel.getCurrentItem() > days - 1) {
            dayWheel.setCurrentItem(days - 1);
        }
    }

    public String getSelectedDate() {
        int year = yearWheel.getCurrentItem() + BasePickerPopup.minYear;
        // pad makes single digits two characters wide, so month 3 and day 7 read "03" and "07".
        return year + "-" + pad(secondWheel.getCurrentItem() + 1) + "-" + pad(dayWheel.getCurrentItem() + 1);
    }

    public void setPeriod(int year, int period) {
        bindWheels();
        yearWheel.setCurrentItem(year - BasePickerPopup.minYear);
        secondWheel.setAdapter(new QuarterMonthAdapter());
        // The period is the wheel index itself, and getSelectedPeriod returns that index
        // unchanged.
        secondWheel.setCurrentItem(period);
    }

    public String getSelectedPeriod() {
        return (yearWheel.getCurrentItem() + BasePickerPopup.minYear) + "-" + secondWheel.getCurrentItem();
    }

    private static String pad(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
