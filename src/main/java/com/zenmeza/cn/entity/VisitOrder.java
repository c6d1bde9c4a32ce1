/*
 * One ranking row with plain getters and setters. The visit count is held as text, so sorting or
 * summing rows must parse it first.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A user's row in the visit ranking: number of visits, avatar, whether the user has subordinates.
 */
public class VisitOrder implements Serializable {
	private String userId;
	private String userName;
	private String minphoto;
	/**
	 * Text form of the count: compared as strings, "10" sorts before "9", so parse to a number for
	 * ordering.
	 */
	private String num;
	/**
	 * A primitive boolean, so it is false unless set to true.
	 */
	private boolean child;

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

	public String getMinphoto() {
		return minphoto;
	}

	public void setMinphoto(String minphoto) {
		this.minphoto = minphoto;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public boolean isChild() {
		return child;
	}

	public void setChild(boolean child) {
		this.child = child;
	}
}
