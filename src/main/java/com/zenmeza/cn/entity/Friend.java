package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * Public-field bean whose ids are not one type: userId and departId are long, compId is int,
 * parentId is a String. Every public field, userPwd included, is part of the serialized form.
 */
public class Friend implements Serializable {
    private static final long serialVersionUID = 1L;
    public long userId; // 用户ID
    public String userName; // 用户名称
    public String userPwd; // 用户密码
    public String maxPhoto; // 用户大头像
    public String minPhoto; // 用户小头像
    public String phone; // 电话
    public String email; // 邮箱
    public String sex; // 用户性别(1:男，2：女)
    public int roleId; // 默认用户角色是前台用户（0）
    public String userState; // 用户状态（1：启用；2：禁用）
    public int compId; // 企业ID
    public String compName;
    public String compCode; // 企业编码
    public boolean admin; // 是否为企业管理员
    public String birthday; // 用户生日
    public String onlineState; // 用户在线状态(-1:离线，1:在线，2:离开，3:忙碌，4:请勿打扰，5:隐身)
    public int longitude; // 经度
    public String pinyin; // 汉字的拼音存储
    public long departId; // 部门ID
    public String departName; // 部门名称
    public int childUserNum; // 子部门人数
    public int userOrder; // 用户顺序

    public String parentId;
    public String parentName;

    public String post;
    public String isCreator;
}
