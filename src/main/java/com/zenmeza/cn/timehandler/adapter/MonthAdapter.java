/*
 * Fixes the numeric range adapter to the values one through twelve.
 */
package com.zenmeza.cn.timehandler.adapter;

/** Month wheel: index 0..11 shows "01".."12". */
public class MonthAdapter extends NumericRangeAdapter {

    public MonthAdapter() {
        super(1, 12);
    }
}
