/*
 * Keeps one address-change record in plain mutable fields. It holds the customer's current address
 * and coordinates next to the proposed address, province, city and coordinates. It also holds who
 * created the record, who audited it and the audit outcome. Every accessor reads or writes its
 * field directly with no checks, so nulls and any numbers pass through unchanged. getStateString
 * is the only method with logic. The class is Serializable without a fixed serialVersionUID, so
 * adding, removing or retyping a field changes the JVM-computed default ID and stops older
 * serialized instances from being read back.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A request to change a customer's address, with its audit state.
 */
public class CustomAddressModifyBean implements Serializable {

	/**
	 * An int, while custId, createuser and auditUser are longs, so an id above Integer.MAX_VALUE
	 * cannot be stored here.
	 */
	private int auditId;
	private long custId;
	private String custName;
	private String address;
	/**
	 * Primitive doubles read 0.0 until set, so an unset position cannot be told apart from a real
	 * 0,0 coordinate; the same holds for newLatitude and newLongitude.
	 */
	private double latitude;
	private double longitude;
	private String newAddress;
	private String newProvince;
	private String newCityName;
	private double newLatitude;
	private double newLongitude;
	/**
	 * The code that getStateString turns into text; it reads 0 before any set call, and 0 has no
	 * label.
	 */
	private int state;
	private String memo;
	private long createuser;
	private String createuserName;
	/**
	 * Times are kept as strings exactly as supplied; nothing here parses or checks their format.
	 */
	private String createtime;
	private long auditUser;
	private String audituserName;
	private String auditTime;
	private String auditTxt;

	public int getAuditId() {
		return auditId;
	}

	public void setAuditId(int auditId) {
		this.auditId = auditId;
	}

	public long getCustId() {
		return custId;
	}

	public void setCustId(long custId) {
		this.custId = custId;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getNewAddress() {
		return newAddress;
	}

	public void setNewAddress(String newAddress) {
		this.newAddress = newAddress;
	}

	public String getNewProvince() {
		return newProvince;
	}

	public void setNewProvince(String newProvince) {
		this.newProvince = newProvince;
	}

	public String getNewCityName() {
		return newCityName;
	}

	public void setNewCityName(String newCityName) {
		this.newCityName = newCityName;
	}

	public double getNewLatitude() {
		return newLatitude;
	}

	public void setNewLatitude(double newLatitude) {
		this.newLatitude = newLatitude;
	}

	public double getNewLongitude() {
		return newLongitude;
	}

	public void setNewLongitude(double newLongitude) {
		this.newLongitude = newLongitude;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public long getCreateuser() {
		return createuser;
	}

	public void setCreateuser(long createuser) {
		this.createuser = createuser;
	}

	public String getCreateuserName() {
		return createuserName;
	}

	public void setCreateuserName(String createuserName) {
		this.createuserName = createuserName;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public long getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(long auditUser) {
		this.auditUser = auditUser;
	}

	public String getAudituserName() {
		return audituserName;
	}

	public void setAudituserName(String audituserName) {
		this.audituserName = audituserName;
	}

	public String getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}

	public String getAuditTxt() {
		return auditTxt;
	}

	public void setAuditTxt(String auditTxt) {
		this.auditTxt = auditTxt;
	}
	/** The audit state as shown: 1 待审核, 2 已通过, 3 未通过. */
	public String getStateString(int state) {
		// Reads the argument rather than the state field, so callers pass getState() to label this
		// record. For example, 2 gives 已通过, while 0 or 4 falls to default and yields an empty
		// string, never null.
		switch (state) {
			case 1:
				return "待审核";
			case 2:
				return "已通过";
			case 3:
				return "未通过";
			default:
				return "";
		}
	}
}
