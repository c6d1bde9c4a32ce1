/*
 * Holds one sign-in as a flat record, set field by field. It covers who signed, when, the
 * coordinates and address, an attachment string and the record the sign-in is tied to.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * One mobile sign-in (考勤签到): who, when, where, the photo/signature attachment and what it relates to.
 */
public class Attendsign implements Serializable {
	private int asId;
	/**
	 * userId is a String here, unlike the long ids in some other entities, so ids are compared as
	 * text.
	 */
	private String userId;
	private String userName;
	/**
	 * createTime is stored as text, so sorting or comparing sign-ins needs parsing elsewhere.
	 */
	private String createTime;
	/**
	 * Latitude and longitude are primitive doubles. An unset position reads as 0.0, which cannot
	 * be told apart from a real point at 0,0.
	 */
	private double latitude;
	private double longitude;
	private String location; // 地址
	private String locationName; // 地点名称
	/**
	 * attachment is one string kept as set; this class does not split or check it.
	 */
	private String attachment; // 图片
	/**
	 * relationType, relationId and relationName together point at the related record. All three
	 * are set separately, and none is checked against the others.
	 */
	private String relationType;
	private String relationId;
	private String relationName;

	public void setAsId(int asId) {
		this.asId = asId;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}
}
