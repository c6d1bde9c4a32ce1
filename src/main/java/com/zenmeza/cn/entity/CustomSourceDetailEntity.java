/*
 * Detail record for a customer source company; all fields are text except the ints favFlag, state
 * and isToCust.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class CustomSourceDetailEntity implements Serializable {

    public String id;
    public String title;
    public String legalPerson;
    public String regNo;
    public String contact;
    public String companyName;
    public String category;
    public String website;
    public String registerDate;
    public String opbegin;
    public String regcap;
    public String regStatus;
    public String province;
    public String city;
    public String dom;
    public String opscope;
    public String phone;
    public String latitude;
    /**
     * The field is spelled longtitude, so data mapped by field name must use that exact key.
     */
    public String longtitude;
    public int favFlag;
    public int state; // 0-未认领 1-已认领 2-我的公海
    public int isToCust;//1：代表已转化成了客户，0：代表还未转成客户
}
