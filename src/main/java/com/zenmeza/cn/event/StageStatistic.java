/*
 * Holds a count and an optional amount text; the two-argument constructor logs the amount under
 * the tag "Event", while the one-argument form leaves amount null.
 */
package com.zenmeza.cn.event;

import com.zenmeza.cn.util.Logger;

public class StageStatistic {
    public int count;
    public String amount;

    public StageStatistic(int count) {
        this.count = count;
    }

    public StageStatistic(int count, String amount) {
        this.count = count;
        this.amount = amount;
        Logger.logError("Event", amount + "");
    }

    public int getCount() {
        return count;
    }

    public String getAmount() {
        return amount;
    }
}
