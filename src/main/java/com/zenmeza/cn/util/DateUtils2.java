/*
 * Holds date pattern strings and computes calendar differences between two epoch-millisecond times
 * in the default time zone. getHoursBetween adds the hour-of-day difference to 24 times
 * getDaysBetween, and getMinutesBetween adds the minute difference to 60 times getHoursBetween, so
 * each result counts calendar boundaries crossed rather than full elapsed periods.
 */
package com.zenmeza.cn.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 处理日期Util类
 */

public class DateUtils2 {
    public static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss"; // 时间格式
    public static String DATE_FORMAT = "yyyy-MM-dd"; // 日期格式
    public static String MONTH_FORMAT = "yyyy-MM";
    public static String YEAR_MONTH_CN_FORMAT = "yyyy年MM月";
    public static String MINUTE_FORMAT = "yyyy-MM-dd HH:mm"; // 时间格式
    public static String MONTH_DAY_FORMAT = "MM/dd";//月日格式
    public static String MONTH_DAY_CN_FORMAT = "MM月dd日";//月日中文格式
    public static String TIME_FORMAT = "HH:mm:ss"; // 时间格式
    public static String HOUR_MINUTE_FORMAT = "HH:mm"; // 时分格式

    /**
     * 返回格式化的当前时间
     */
    public static String formatNow(String format) {
        // An invalid pattern makes the SimpleDateFormat constructor throw; the trace is printed
        // and null is returned instead of a string.
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat(format);
            return sdf.format(new GregorianCalendar().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取日期之间的差值，天数
     *
     * @param time1，后一个日期
     * @param time2，前一个日期
     * @return
     */
    public static int getDaysBetween(long time1, long time2) {
        // The result is time1's day minus time2's day, positive when time1 is later; 23:00 and
        // 01:00 on the next day give 1 although only two hours passed.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        // 不同年
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        // Adds the length of every year from the earlier year up to the later one. Day 2 minus
        // day 365 of a 365-day previous year gives 2 - 365 + 365 = 2.
        if (year1 - year2 > 0) {
            int days = day1 - day2;
            Calendar c = (Calendar) cal2.clone();
            for (int y = year2; y < year1; y++) {
                days += c.getActualMaximum(Calendar.DAY_OF_YEAR);
                c.add(Calendar.YEAR, 1);
            }
            return days;
        } else if (year1 - year2 < 0) {
            // When time1 is in the earlier year the year lengths are subtracted instead: day 365
            // of a 365-day year against day 1 of the next year gives 364 - 365 = -1.
            int days = day1 - day2;
            Calendar c = (Calendar) cal1.clone();
            for (int y = year1; y < year2; y++) {
                days -= c.getActualMaximum(Calendar.DAY_OF_YEAR);
                c.add(Calendar.YEAR, 1);
            }
            return days;
        }
        return day1 - day2;
    }

    /**
     * 获取日期之间的差值，小时
     *
     * @param time1，前一个时间
     * @param time2，后一个时间
     * @return
     */
    public static int getHoursBetween(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);


        // Example: time1 at 02:00 on one day and time2 at 23:00 the day before give 2 - 23 + 1 *
        // 24 = 3.
        return cal1.get(Calendar.HOUR_OF_DAY) - cal2
                .get(Calendar.HOUR_OF_DAY)
                + getDaysBetween(time1, time2)
                * 24;
    }

    /**
     * 获取日期之间的差值，分钟
     *
     * @param time1，前一个时间
     * @param time2，后一个时间
     * @return
     */
    public static int getMinutesBetween(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);


        // Example: 02:05 and 01:50 on the same day give 5 - 50 + (2 - 1) * 60 = 15.
        return cal1.get(Calendar.MINUTE) - cal2
                .get(Calendar.MINUTE)
                + getHoursBetween(time1, time2)
                * 60;
    }
}
