/*
 * Holds one entry of a viewing range for a dynamic item, which is either a department or a person
 * as told by type, along with the receiver's display details. The class has no logic: each getter
 * returns its field and each setter overwrites it with no checks. Callers compare type with
 * TYPE_DEPART or TYPE_USER to decide whether departId or userId applies, and nothing here keeps
 * the two consistent.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class DynamicRange implements Serializable {

    /**
     * Fixed id for Java serialization; changing it stops previously serialized instances from
     * being read back.
     */
    private static final long serialVersionUID = -8610803865095753284L;
    //可看范围类型 1部门2人员
    public static final int TYPE_DEPART = 1;
    /**
     * setType stores any int unchanged, so values other than these two can reach callers.
     */
    public static final int TYPE_USER = 2;

    private String dynId;

    private String num;

    private String dynIds;

    private String receiverName;//接受者的名字

    private String receiverPhoto;//人员头像

    private String receiverPhone;//人员手机号

    /**
     * Left unset, this int is 0, which matches neither TYPE_DEPART nor TYPE_USER.
     */
    private int type; //1 为 部门 ,2 为人员

    private String receiverDepartName;//接者者部门名字

    private String receiverPost;   //职务

    private String receiverSex;

    /**
     * An int, so it reads 0 when never set, not null.
     */
    private int userDepartId;  //副部门

    /**
     * Defaults to 0 unless set; only the value 1 carries the meaning noted here.
     */
    private int after;  //为1 是活动之后的人员

    private String receiverEmail;   //接者的邮箱

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getDynId() {
        return dynId;
    }

    public void setDynId(String dynId) {
        this.dynId = dynId;
    }

    public String getDynIds() {
        return dynIds;
    }

    public void setDynIds(String dynIds) {
        this.dynIds = dynIds;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhoto() {
        return receiverPhoto;
    }

    public void setReceiverPhoto(String receiverPhoto) {
        this.receiverPhoto = receiverPhoto;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReceiverDepartName() {
        return receiverDepartName;
    }

    public void setReceiverDepartName(String receiverDepartName) {
        this.receiverDepartName = receiverDepartName;
    }

    public String getReceiverPost() {
        return receiverPost;
    }

    public void setReceiverPost(String receiverPost) {
        this.receiverPost = receiverPost;
    }

    public String getReceiverSex() {
        return receiverSex;
    }

    public void setReceiverSex(String receiverSex) {
        this.receiverSex = receiverSex;
    }

	public String getReceiverEmail() {
		return receiverEmail;
	}

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public int getUserDepartId() {
        return userDepartId;
    }

    public void setUserDepartId(int userDepartId) {
        this.userDepartId = userDepartId;
    }

    public int getAfter() {
        return after;
    }

    public void setAfter(int after) {
        this.after = after;
    }
    /**
     * Unlike userDepartId, these ids are Strings and stay null until set.
     */
    private String departId;
    private String userId;

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
