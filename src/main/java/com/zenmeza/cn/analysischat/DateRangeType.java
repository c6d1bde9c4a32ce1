/*
 * Integer codes for time ranges and statistic kinds, kept as plain constants. Several names share
 * a value, so code that compares them cannot tell those names apart.
 */
package com.zenmeza.cn.analysischat;

/**
 * The time-range codes the lists and statistics send as timeType/queryType.
 * TODAY..HISTORY follow the order of the "今天, 昨日, 本周, 本月, 上月, 历史" menus; with HISTORY (6) the
 * picked year and month are sent too. The period codes of the year/half/quarter pickers lie above the
 * month numbers 1-12 that the same pickers return.
 */
public class DateRangeType {
    public static final int TODAY = 1;
    public static final int YESTERDAY = 2;
    public static final int THIS_WEEK = 3;
    public static final int THIS_MONTH = 4;
    public static final int LAST_MONTH = 5;
    public static final int HISTORY = 6;

    public static final int FULL_YEAR = 13;
    public static final int FIRST_HALF_YEAR = 14;
    public static final int SECOND_HALF_YEAR = 15;
    public static final int FIRST_QUARTER = 16;
    public static final int SECOND_QUARTER = 17;
    public static final int THIRD_QUARTER = 18;
    public static final int FOURTH_QUARTER = 19;

    /**
     * Kinds of statistic (getStatType of the statistics screens). A screen's first query sends it as the
     * queryType, so those that open on "本月" are THIS_MONTH.
     */
    public static final int MONTHLY = THIS_MONTH;
    /**
     * YEARLY has the same value as YESTERDAY, and CHANCE_FORECAST the same as THIS_MONTH. Only the
     * number is sent, so equal values go out identically.
     */
    public static final int YEARLY = 2;
    public static final int CHANCE_LOST = THIS_MONTH;
    public static final int CHANCE_FORECAST = 4;
    public static final int CHANCE_BY_MONTH = 5;
    public static final int STAT_TYPE_SUB = THIS_MONTH;
}
