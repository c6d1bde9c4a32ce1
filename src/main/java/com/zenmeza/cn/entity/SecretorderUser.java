/*
 * Holds one invited person's answer and sign-in for a secret order as strings with plain accessors
 * and no checks. state and signState are separate codes, so a refused user (state "2") can still
 * carry a signState.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A person invited to a secret order: state "2" refused; signState "1" signed in (at location, signtime).
 */
public class SecretorderUser implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the field set stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String minPhoto;
	private String state;
	private String memo;
	private String createtime;
	private String signState;
	/**
	 * signtime and location belong to the sign-in; setting signState back does not clear them, so
	 * a caller must reset all three together.
	 */
	private String signtime;
	private String location;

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

	public String getMinPhoto() {
		return minPhoto;
	}

	public void setMinPhoto(String minPhoto) {
		this.minPhoto = minPhoto;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getSignState() {
		return signState;
	}

	public void setSignState(String signState) {
		this.signState = signState;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}

