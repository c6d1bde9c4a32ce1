/*
 * Carries one user's profile as flat mutable fields, with a getter and setter for each and four
 * boolean views over the flag fields. The flags come in two forms. isAdmin and isAfficheAdmin are
 * strings compared with "1", while isCaiWu and professionLevel are ints compared with 1. Any other
 * value, including null or 0, reads as false.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A user of the company: the logged-in user (UserLoginDao, the "user" object of the login answer,
 * read by Gson with these field names) and the colleagues in UserDao and the user lists.
 */
public class User implements Serializable {

	private int dbId;
	private String userId;
	private String userName;
	private String userPwd;
	private String email;
	private String sex;
	private String post;
	private String phone;
	private String minPhoto;
	private String maxPhoto;
	private String birthday;
	private String compCode;
	private String compId;
	private String compName;
	private String pinyin;
	private String departId;
	private String departName;
	/**
	 * Kept as text; isAdmin() treats only the exact string "1" as true, so "true", " 1" or "01"
	 * all count as false.
	 */
	private String isAdmin;
	private String isAfficheAdmin;
	/**
	 * Unlike the two admin flags this one is an int, so an unset value is 0 and isCaiwu() returns
	 * false.
	 */
	private int isCaiWu;
	/**
	 * Only the value 1 makes isProfession() true; 0, 2 or any other level gives false.
	 */
	private int professionLevel;
	private String demoData;
	private String userState;
	private int num;
	private int parentId;

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMinPhoto() {
		return minPhoto;
	}

	public void setMinPhoto(String minPhoto) {
		this.minPhoto = minPhoto;
	}

	public String getMaxPhoto() {
		return maxPhoto;
	}

	public void setMaxPhoto(String maxPhoto) {
		this.maxPhoto = maxPhoto;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCompCode() {
		return compCode;
	}

	public void setCompCode(String compCode) {
		this.compCode = compCode;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	/**
	 * Returns the raw text, which can be null; isAdmin() below gives the yes/no answer from the
	 * same field.
	 */
	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getIsAfficheAdmin() {
		return isAfficheAdmin;
	}

	public void setIsAfficheAdmin(String isAfficheAdmin) {
		this.isAfficheAdmin = isAfficheAdmin;
	}

	public int getIsCaiWu() {
		return isCaiWu;
	}

	public void setIsCaiWu(int isCaiWu) {
		this.isCaiWu = isCaiWu;
	}

	public int getProfessionLevel() {
		return professionLevel;
	}

	public void setProfessionLevel(int professionLevel) {
		this.professionLevel = professionLevel;
	}

	public String getDemoData() {
		return demoData;
	}

	public void setDemoData(String demoData) {
		this.demoData = demoData;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	/** 管理员: isAdmin "1". */
	public boolean isAdmin() {
		// The constant is on the left of equals, so a null isAdmin gives false instead of throwing
		// NullPointerException.
		return "1".equals(isAdmin);
	}

	/** 公告管理员: isAfficheAdmin "1". */
	public boolean isAfficheAdmin() {
		// Uses the same null-tolerant comparison as isAdmin(): null or any text other than "1"
		// yields false.
		return "1".equals(isAfficheAdmin);
	}

	/** 财务: isCaiWu 1. */
	public boolean isCaiwu() {
		// Reads the int flag directly; an int cannot be null, so a value that was never set stays
		// 0 and gives false.
		return isCaiWu == 1;
	}

	/** 企业版 (professionLevel 1), as MyCenterActivity shows it. */
	public boolean isProfession() {
		return professionLevel == 1;
	}
}
