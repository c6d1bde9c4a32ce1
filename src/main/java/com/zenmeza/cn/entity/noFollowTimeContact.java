/*
 * Serializable contact record with its company and last record time, made of public fields.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class noFollowTimeContact implements Serializable{
    public int contactId;
    public String realName;  //联系人名字
    public String compName; //客户名字
    public String lastRecordTime;
    public String pinyin;
    public String phone;

}
