/*
 * Holds one contact as a flat bean: identity with name and pinyin, company and customer link,
 * department and post, personal and contact details, and notes. It also carries activity counts, a
 * role on an opportunity, and extra form fields in expandForms. Every field is set on its own,
 * with no checks.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A contact person (联系人) of a customer.
 */
public class Contact implements Serializable {

	/**
	 * contactId is a primitive int, so an unset contact reads as 0, while the string ids custId
	 * and userId read as null.
	 */
	private int contactId;
	private String realName;
	/**
	 * pinyin is kept beside realName but never derived from it here, so it stays null unless it is
	 * set.
	 */
	private String pinyin;
	private String compName;
	private String custId;
	private String userId;
	private String depart;
	private String post;
	/**
	 * sex and birthday are plain strings kept as set; no format or range is checked.
	 */
	private String sex;
	private String birthday;
	/**
	 * phone, tele, email and qq are stored without validation, so blank or malformed values pass
	 * through.
	 */
	private String phone;
	private String tele;
	private String email;
	private String qq;
	private String contactAddr;
	private String contactMemo;
	/**
	 * favoriteFlag is a string rather than a boolean, so its meaning depends on the values callers
	 * set.
	 */
	private String favoriteFlag;
	private String createUserName;
	/**
	 * createtime and lastRecordTime are unparsed strings, so comparing them needs parsing first.
	 */
	private String createtime;
	private String lastRecordTime;
	/**
	 * The three counts are ints that default to 0, and none is derived from any list in this bean.
	 */
	private int contactRecordCounts;
	private int contactChanceCounts;
	private int contactScheduleCounts;
	/**
	 * The three chanceContact fields are set independently, and the role text is not looked up
	 * from chanceContactRoleId.
	 */
	private String chanceContactId;
	private String chanceContactRole;
	private String chanceContactRoleId;
	/**
	 * Null until set. The getter and setter pass the same list reference, so edits made through
	 * either are shared.
	 */
	private List<DynimacFormBean> expandForms;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTele() {
		return tele;
	}

	public void setTele(String tele) {
		this.tele = tele;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getContactAddr() {
		return contactAddr;
	}

	public void setContactAddr(String contactAddr) {
		this.contactAddr = contactAddr;
	}

	public String getContactMemo() {
		return contactMemo;
	}

	public void setContactMemo(String contactMemo) {
		this.contactMemo = contactMemo;
	}

	public String getFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(String favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getLastRecordTime() {
		return lastRecordTime;
	}

	public void setLastRecordTime(String lastRecordTime) {
		this.lastRecordTime = lastRecordTime;
	}

	public int getContactRecordCounts() {
		return contactRecordCounts;
	}

	public void setContactRecordCounts(int contactRecordCounts) {
		this.contactRecordCounts = contactRecordCounts;
	}

	public int getContactChanceCounts() {
		return contactChanceCounts;
	}

	public void setContactChanceCounts(int contactChanceCounts) {
		this.contactChanceCounts = contactChanceCounts;
	}

	public int getContactScheduleCounts() {
		return contactScheduleCounts;
	}

	public void setContactScheduleCounts(int contactScheduleCounts) {
		this.contactScheduleCounts = contactScheduleCounts;
	}

	public String getChanceContactId() {
		return chanceContactId;
	}

	public void setChanceContactId(String chanceContactId) {
		this.chanceContactId = chanceContactId;
	}

	public String getChanceContactRole() {
		return chanceContactRole;
	}

	public void setChanceContactRole(String chanceContactRole) {
		this.chanceContactRole = chanceContactRole;
	}

	public String getChanceContactRoleId() {
		return chanceContactRoleId;
	}

	public void setChanceContactRoleId(String chanceContactRoleId) {
		this.chanceContactRoleId = chanceContactRoleId;
	}

	public List<DynimacFormBean> getExpandForms() {
		return expandForms;
	}

	public void setExpandForms(List<DynimacFormBean> expandForms) {
		this.expandForms = expandForms;
	}
}
