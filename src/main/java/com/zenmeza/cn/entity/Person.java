/*
 * Holds one person's row of a statistics result: a name and numeric id, a total amount kept as
 * text, an int count and a list of per-stage entries, each reached through a plain getter and
 * setter.
 */
package com.zenmeza.cn.entity;

import com.zenmeza.cn.analysischat.StageStatistic;

import java.util.List;

/**
 * 人员统计bean
 *
 */
public class Person
{
    /**
     * 小计
     */
    private String allAmount;
    /**
     * 人员姓名
     */
    private String userName;
    
    /**
     * Primitive, so an unset count reads 0 and an unset userId reads 0L rather than null; a real
     * zero can't be told from a missing value.
     */
    private int allCount;
    
    private long userId;
    
    private List<StageStatistic> stageStaticList;
    
    public List<StageStatistic> getStageStaticList()
    {
        return stageStaticList;
    }

    /**
     * Keeps the given list reference; unlike the other beans here this class is not Serializable.
     */
    public void setStageStaticList(List<StageStatistic> stageStaticList)
    {
        this.stageStaticList = stageStaticList;
    }

    public String getAllAmount()
    {
        return allAmount;
    }
    public void setAllAmount(String allAmount)
    {
        this.allAmount = allAmount;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public int getAllCount()
    {
        return allCount;
    }

    public void setAllCount(int allCount)
    {
        this.allCount = allCount;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

}
