/*
 * Binds five WheelViews to a year, month, day, hour and minute and reads the picked moment back as
 * formatted text. The constructor finds or builds the wheels. initDatePicker or initDateTimePicker
 * must run before any getter, because the wheels have no adapters until then and every getter
 * turns wheel indexes into values. Year indexes are offsets from BasePickerPopup.minYear, months
 * are zero-based and days are offset by one. A change of year or month rebuilds the day range so
 * the day never goes past the end of the month.
 */
package com.zenmeza.cn.timehandler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;
import com.zenmeza.cn.timehandler.adapter.FormattedRangeAdapter;
import com.zenmeza.cn.timehandler.adapter.NumericRangeAdapter;
import com.zenmeza.cn.timehandler.adapter.ZeroPaddedRangeAdapter;
import com.zenmeza.cn.timehandler.picker.BasePickerPopup;
import com.zenmeza.cn.util.DateUtils;

import java.util.Calendar;

/**
 * Year/month/day (and hour/minute) wheels inside a time popup view (item_odertimehanlder). The wheels are
 * looked up by the ids common_date_picker uses (one..five); a popup view without them gets them added on top.
 * getStartTime is the picked moment; getEndTime one hour later with time, the same day without.
 */
public class DateTimePicker {
    public int screenHeight;
    /**
     * When false, the hour and minute wheels are hidden, read as zero and left out of the text.
     */
    private final boolean hasTime;
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;

    public DateTimePicker(View view, boolean hasTime) {
        this.hasTime = hasTime;
        yearWheel = (WheelView) view.findViewById(R.id.one);
        monthWheel = (WheelView) view.findViewById(R.id.two);
        dayWheel = (WheelView) view.findViewById(R.id.three);
        hourWheel = (WheelView) view.findViewById(R.id.four);
        minuteWheel = (WheelView) view.findViewById(R.id.five);
        // Only wheel one is checked; if it exists, the other four lookups are used as they came.
        if (yearWheel == null) {
            LinearLayout row = new LinearLayout(view.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            WheelView[] wheels = new WheelView[5];
            for (int i = 0; i < wheels.length; i++) {
                wheels[i] = new WheelView(view.getContext());
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            yearWheel = wheels[0];
            monthWheel = wheels[1];
            dayWheel = wheels[2];
            hourWheel = wheels[3];
            minuteWheel = wheels[4];
            ((ViewGroup) view).addView(row, 0);
        }
    }

    /** month is zero-based, as Calendar.MONTH gives it. */
    public void initDatePicker(int year, int month, int day) {
        yearWheel.setAdapter(new NumericRangeAdapter(BasePickerPopup.minYear, BasePickerPopup.maxYear));
        yearWheel.setLabel("年");
        // The wheel index is the offset from minYear, so minYear itself is index 0.
        yearWheel.setCurrentItem(year - BasePickerPopup.minYear);
        monthWheel.setAdapter(new NumericRangeAdapter(1, 12));
        monthWheel.setLabel("月");
        // month is already zero-based, so the first month is index 0.
        monthWheel.setCurrentItem(month);
        // getDaysInMonth takes a one-based month, hence month + 1.
        dayWheel.setAdapter(new FormattedRangeAdapter(1, DateUtils.getDaysInMonth(year, month + 1)));
        dayWheel.setLabel("日");
        dayWheel.setCurrentItem(day - 1);
        OnWheelChangedListener dayRange = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int days = DateUtils.getDaysInMonth(yearWheel.getCurrentItem() + BasePickerPopup.minYear,
                        monthWheel.getCurrentItem() + 1);
                // Example: day 31 is selected (index 30) and the month changes to one with 30
                // days, so index 30 moves to 29 before the shorter range replaces the old one.
                if (dayWheel.getCurrentItem() + 1 > days) {
                    dayWheel.setCurrentItem(days - 1);
                }
                dayWheel.setAdapter(new FormattedRangeAdapter(1, days));
            }
        };
        // Both wheels share one listener, so a change on either one checks the day range again.
        yearWheel.addChangingListener(dayRange);
        monthWheel.addChangingListener(dayRange);
        hourWheel.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        minuteWheel.setVisibility(hasTime ? View.VISIBLE : View.GONE);
    }

    public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
        initDatePicker(year, month, day);
        hourWheel.setAdapter(new ZeroPaddedRangeAdapter(0, 23));
        hourWheel.setLabel("时");
        hourWheel.setCurrentItem(hour);
        minuteWheel.setAdapter(new ZeroPaddedRangeAdapter(0, 59));
        minuteWheel.setLabel("分");
        minuteWheel.setCurrentItem(minute);
    }

    private Calendar picked() {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so two reads of the same wheels give equal
        // calendars.
        cal.clear();
        cal.set(yearWheel.getCurrentItem() + BasePickerPopup.minYear, monthWheel.getCurrentItem(),
                dayWheel.getCurrentItem() + 1, hasTime ? hourWheel.getCurrentItem() : 0,
                hasTime ? minuteWheel.getCurrentItem() : 0);
        return cal;
    }

    private String format(Calendar cal) {
        // A new formatter is made on each call, using the default locale and time zone.
        return new java.text.SimpleDateFormat(hasTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(cal.getTime());
    }

    public String getStartTime() {
        return format(picked());
    }

    public String getEndTime() {
        Calendar cal = picked();
        if (hasTime) {
            // Calendar rolls over, so a pick at 23:30 ends at 00:30 on the next day.
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        return format(cal);
    }
}
