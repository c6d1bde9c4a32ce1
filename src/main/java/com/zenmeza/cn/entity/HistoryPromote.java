/*
 * One promotion row with its id, number, start and end times and a display state, all strings kept
 * exactly as supplied.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 一次历史促销 of a customer.
 */
public class HistoryPromote implements Serializable {

	private String promoteId;
	private String promoteNo;
	/**
	 * Times stay text, so comparing two as strings orders them in time only if both share one
	 * zero-padded format.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Ready-made text; no code here maps a state code to it.
	 */
	private String stateDisplay;

	public String getPromoteId() {
		return promoteId;
	}
	public void setPromoteId(String promoteId) {
		this.promoteId = promoteId;
	}
	public String getPromoteNo() {
		return promoteNo;
	}
	public void setPromoteNo(String promoteNo) {
		this.promoteNo = promoteNo;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getStateDisplay() {
		return stateDisplay;
	}
	public void setStateDisplay(String stateDisplay) {
		this.stateDisplay = stateDisplay;
	}
}
