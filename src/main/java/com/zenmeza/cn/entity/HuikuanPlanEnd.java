package com.zenmeza.cn.entity;

import java.io.Serializable;

public class HuikuanPlanEnd implements Serializable {
    public String relationId; //客户ID
    public String relationTitle;//客户名字
    public String tipsId;//回款id
    public String title;//内容
    public String createUserName;//创建人
    public String createTime;//创建时间

    public String custName;     //用来跟新的时候存入客户名字
    public String proceedsDate; //回款提醒日期

    /**
     * isEnd and state use opposite senses: 1 means ended for isEnd but unfinished for state.
     */
    public int isEnd;   //是否终止  1表示终止，0，未终止

    public int state;   //完成与未完成的状态 1表示未完成  0，表示完成

    public int days;    //剩余天数

    public double money;

    public String batchNoDisplay;



}
