/*
 * Holds one stage name and its two-decimal formatted value for a table row.
 */
package com.zenmeza.cn.analysischat;

public class StageStatistic {
    public String stageName;
    public String percentage;
}
