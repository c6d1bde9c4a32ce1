/*
 * Public-field record of a user's office entry, its time, name and open flag.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class Office implements Serializable {


    public String userId;
    public String officeId;   //办公
    public String time;
    public String isOpen;  //表示是否要打卡
    public String officeName;
}
