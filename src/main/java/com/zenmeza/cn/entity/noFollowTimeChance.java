/*
 * Serializable record of a chance with its customer, stage and last record time, made of public
 * fields.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class noFollowTimeChance implements Serializable{

    public int chanceId;
    public String chanceName;
    public int custId;
    public String custName;
    public int stage;
    public String stageDisplay;
    public String lastRecordTime;
    public String dealMoney;
}
