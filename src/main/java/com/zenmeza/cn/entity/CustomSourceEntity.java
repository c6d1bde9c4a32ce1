/*
 * List-row record for a customer source company, with text fields and an int favFlag.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class CustomSourceEntity implements Serializable {

    public String id;
    public String companyName;
    public String legalPerson;
    public String regNo;
    public String contact;
    public String category;
    public String rating;
    public String province;
    public String city;
    public String entTel;
    public String dom;
    public String opscope;
    public String phone;
    /**
     * The only field with a default: a new instance holds "0" rather than null.
     */
    public String dis = "0";
    public int favFlag;//0不关注，1关注


}
