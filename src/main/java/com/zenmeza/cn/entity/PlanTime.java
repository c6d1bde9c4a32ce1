/*
 * Wraps one String, plantime, that reads null until set.
 */
package com.zenmeza.cn.entity;

public class PlanTime
{
    private String plantime;

    public String getPlantime()
    {
        return plantime;
    }

    public void setPlantime(String plantime)
    {
        this.plantime = plantime;
    }
}
