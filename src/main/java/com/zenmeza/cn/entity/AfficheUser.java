/*
 * A plain holder filled one setter at a time. The fixed serialVersionUID of 1 lets serialized
 * copies keep loading after compatible field changes.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A colleague a notice reaches, with whether (skimState 1) and when the notice was read.
 */
public class AfficheUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * userId is a primitive long, so an id that was never set reads as 0, not null.
	 */
	private long userId;
	private String userName;
	private String departName;
	private String post;
	private String minPhoto;
	/**
	 * skimState is an int that defaults to 0 when never set, and skimTime then stays null. A row
	 * filled without read data therefore does not show as read.
	 */
	private int skimState;
	private String skimTime;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getMinPhoto() {
		return minPhoto;
	}

	public void setMinPhoto(String minPhoto) {
		this.minPhoto = minPhoto;
	}

	public int getSkimState() {
		return skimState;
	}

	public void setSkimState(int skimState) {
		this.skimState = skimState;
	}

	public String getSkimTime() {
		return skimTime;
	}

	public void setSkimTime(String skimTime) {
		this.skimTime = skimTime;
	}
}

