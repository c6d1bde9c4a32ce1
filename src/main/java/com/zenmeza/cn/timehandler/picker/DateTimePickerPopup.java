/*
 * Lets the user pick a date at one of four precisions, chosen by the pattern given to open: year,
 * year-month, year-month-day, or a day plus hour and minute. open stores the pattern and listener
 * and calls show, whose setupAdapters fills only the wheels that pattern needs. onConfirm then
 * uses the same pattern to turn wheel indexes back into values. With a day wheel, year and month
 * changes rebuild the day range for the chosen month and pull the day back when it no longer fits,
 * and each change refreshes the day wheel's label from the selected date. A non-empty pattern
 * other than the four exact strings sets up no adapters and reports nothing on confirm.
 */
package com.zenmeza.cn.timehandler.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenmeza.cn.timehandler.OnWheelChangedListener;
import com.zenmeza.cn.timehandler.WheelView;
import com.zenmeza.cn.timehandler.adapter.FormattedRangeAdapter;
import com.zenmeza.cn.timehandler.adapter.MonthAdapter;
import com.zenmeza.cn.timehandler.adapter.NumericRangeAdapter;
import com.zenmeza.cn.timehandler.adapter.ZeroPaddedRangeAdapter;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.Logger;

/**
 * 日期入口
 */
public class DateTimePickerPopup extends BasePickerPopup {

    String pattern;
    /**
     * onConfirm calls this without a null check, so open needs a non-null listener.
     */
    DateTimeListener listener;

    public static DateTimePickerPopup create(Context context) {
        return new DateTimePickerPopup(context);
    }

    private DateTimePickerPopup(Context context) {
        super(context);
    }

    /**
     * Must come before open, since show builds the wheels from the parsed fields; it returns this
     * for chaining.
     */
    public DateTimePickerPopup withDate(String date, String format) {
        parseDate(date, format);
        return this;
    }

    @Override
    public void onConfirm() {

        if ("yyyy".equals(pattern)) {

            // Year wheel index 0 is minYear, so index 46 gives 2016; month and date are empty at
            // this precision.
            int _year = yearWheel.getCurrentItem() + minYear;
            //返回 精确到年 的值
            listener.onDateTimeSelected(_year + "", "", "", _year + " 全年");
        } else if ("yyyy-MM".equals(pattern)) {
            int _year = yearWheel.getCurrentItem() + minYear;
            // The month wheel was positioned with the zero-based Calendar month, so adding 1 gives
            // 1..12; index 2 in 2016 yields date "2016-03" and label "2016年03月".
            int _month = monthWheel.getCurrentItem() + 1;

            //返回 精确到月 的值
            listener.onDateTimeSelected(_year + "", _month + "", _year + "-" + String.format("%02d", _month), _year + "年" + String.format("%02d", _month) + "月");
        } else if ("yyyy-MM-dd".equals(pattern)) {
            int _year = yearWheel.getCurrentItem() + minYear;
            int _month = monthWheel.getCurrentItem() + 1;
            // The day adapter starts at 1, so index 0 is day 1.
            int _day = dayWheel.getCurrentItem() + 1;

            //返回 精确到日 的值
            listener.onDateTimeSelected(_year + "", _month + "", DateUtils.formatYmd(_year, _month, _day, DateUtils.dateFormat), DateUtils.formatYmd(_year, _month, _day, DateUtils.chineseDateOnlyFormat));
        } else if ("yyyy-MM-dd HH:mm".equals(pattern)) {
            int _year = yearWheel.getCurrentItem() + minYear;
            int _month = monthWheel.getCurrentItem() + 1;
            int _day = dayWheel.getCurrentItem() + 1;
            // The hour and minute ranges start at 0, so each index is the value itself.
            int _hour = hourWheel.getCurrentItem();
            int _min = minuteWheel.getCurrentItem();

            //返回 精确到分 的值
            listener.onDateTimeSelected(_year + "", _month + "", DateUtils.formatYmdHm(_year, _month, _day, _hour, _min, DateUtils.minuteFormat), DateUtils.formatYmdHm(_year, _month, _day, _hour, _min, DateUtils.chineseMinuteFormat));
        }
    }

    public interface DateTimeListener {
        /**
         * year and month arrive as unpadded numbers in text form, date in the machine-readable
         * form and label as display text.
         */
        void onDateTimeSelected(String year, String month, String date, String label);
    }

    /**
     * 打开日期组件
     *
     * @param pattern 格式 yyyy, yyyy-MM, yyyy-MM-dd, yyyy-MM-dd HH:mm
     */
    public void open(String pattern, DateTimeListener listener) {
        // Only an empty pattern is rejected; an unknown non-empty one is accepted and leaves the
        // wheels unset.
        if (TextUtils.isEmpty(pattern)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        this.pattern = pattern;
        this.listener = listener;
        show();
    }

    @Override
    public void setupAdapters() {
        if ("yyyy".equals(pattern)) {
            //精确到年
            setupYear();
        } else if ("yyyy-MM".equals(pattern)) {
            //精确到月
            setupYearMonth();
        } else if ("yyyy-MM-dd".equals(pattern)) {
            //精确到日
            setupYearMonthDay();
        } else if ("yyyy-MM-dd HH:mm".equals(pattern)) {
            //精确到分
            setupTime();
        }
    }

    /**
     * 仅显示年
     */
    private void setupYear() {
        // Positions the wheel by its offset from minYear; e.g. 2016 is item 46.
        yearWheel.setAdapter(new NumericRangeAdapter(minYear, maxYear));
        yearWheel.setLabel("全年");// 添加文字
        yearWheel.setCurrentItem(year - minYear);
    }

    /**
     * 仅显示年月
     */
    private void setupYearMonth() {
        yearWheel.setAdapter(new NumericRangeAdapter(minYear, maxYear));
        yearWheel.setLabel("年");// 添加文字
        yearWheel.setCurrentItem(year - minYear);

        monthWheel.setVisibility(View.VISIBLE);
        // Positioned below with the zero-based Calendar month, the same index that onConfirm later
        // adds 1 to.
        monthWheel.setAdapter(new MonthAdapter());
        monthWheel.setLabel("月");
        monthWheel.setCurrentItem(month);
    }

    /**
     * 显示年月日
     */
    private void setupYearMonthDay() {
        setupYearMonth();

        dayWheel.setVisibility(View.VISIBLE);
        // The day range is sized for the starting year and month; month + 1 converts from the
        // zero-based Calendar month.
        int maxDay = DateUtils.getDaysInMonth(year, month + 1);  //初始化时显示的数据
        dayWheel.setAdapter(new FormattedRangeAdapter(1, maxDay));
        // The day wheel's label comes from getChineseWeekdayOfDate for the selected date, not from
        // a fixed unit.
        dayWheel.setLabel(DateUtils.getChineseWeekdayOfDate(year, (month + 1), day));
        dayWheel.setCurrentItem(day - 1);

        //添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            // Reads all three wheels instead of using newValue, so the day range always follows
            // the year and month currently shown.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = yearWheel.getCurrentItem() + minYear;
                int month_num = monthWheel.getCurrentItem() + 1;
                int day_num = dayWheel.getCurrentItem() + 1;
                int value1 = DateUtils.getDaysInMonth(year_num, month_num);
                Logger.logError(tag, "value1= " + value1);
                // Pulls the day back to the last valid one when the month is shorter; e.g. day 31
                // with a 30-day month moves to index 29.
                if (day_num > value1) { //判断月份和日期切换天数不一致
                    dayWheel.setCurrentItem(value1 - 1);
                }
                dayWheel.setLabel(DateUtils.getChineseWeekdayOfDate(year_num, month_num, day_num));
                dayWheel.setAdapter(new FormattedRangeAdapter(1, value1));
            }
        };
        //添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            // Same rebuild as the year listener, needed because the length of a month depends on
            // the month and, per the comment below, on leap years.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = yearWheel.getCurrentItem() + minYear;
                int month_num = monthWheel.getCurrentItem() + 1;
                int day_num = dayWheel.getCurrentItem() + 1;
                //判断大小月及是否闰年,用来确定"日"的数据修改日期,进行修改,
                int value2 = DateUtils.getDaysInMonth(year_num, month_num);
                Logger.logError(tag, "value2= " + value2);
                if (day_num > value2) { //判断月份和日期切换天数不一致
                    dayWheel.setCurrentItem(value2 - 1);
                }
                // Reads the day again after the possible clamp, so the label matches the day now
                // selected.
                dayWheel.setLabel(DateUtils.getChineseWeekdayOfDate(year_num, month_num, dayWheel.getCurrentItem() + 1));
                dayWheel.setAdapter(new FormattedRangeAdapter(1, value2));
            }
        };
        //添加"日"监听
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the label changes here; the day range stays as it is.
                int year_num = yearWheel.getCurrentItem() + minYear;
                int month_num = monthWheel.getCurrentItem() + 1;
                int day_num = dayWheel.getCurrentItem() + 1;
                dayWheel.setLabel(DateUtils.getChineseWeekdayOfDate(year_num, month_num, day_num));
            }
        };

        yearWheel.addChangingListener(wheelListener_year);
        monthWheel.addChangingListener(wheelListener_month);
        dayWheel.addChangingListener(wheelListener_day);
    }

    /**
     * 显示年月日 时分
     */
    private void setupTime() {
        // Builds year, month and day first, with their listeners, then adds the two time wheels.
        setupYearMonthDay();

        hourWheel.setVisibility(View.VISIBLE);
        hourWheel.setAdapter(new ZeroPaddedRangeAdapter(minHour, maxHour));
        hourWheel.setLabel("时");
        // The index equals the hour because the range starts at minHour, which is 0.
        hourWheel.setCurrentItem(hour);

        minuteWheel.setVisibility(View.VISIBLE);
        minuteWheel.setAdapter(new ZeroPaddedRangeAdapter(minMinute, maxMinute));
        minuteWheel.setLabel("分");
        minuteWheel.setCurrentItem(minute);
    }
}
