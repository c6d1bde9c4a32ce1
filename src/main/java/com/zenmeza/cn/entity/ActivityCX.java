/*
 * Holds one promotion as plain string fields, each set one at a time, with getters for the values
 * a reader takes back out. Nothing is parsed or checked: ids, times and states stay as the strings
 * given, and any field never set stays null.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A promotion as listed for a customer visit (促销执行): number, period, states and people.
 */
public class ActivityCX implements Serializable {
	/**
	 * No serialVersionUID is declared, so the runtime computes one from the class's members.
	 * Adding or removing a field changes it, and copies serialized before the change then fail to
	 * load.
	 */
	private String promoteId;
	private String promoteNo; // 促销编号
	private String custId;
	private String custName;
	private String userId; // 申请人
	private String userName;
	private String leader; // 负责人id
	private String leaderName;
	/**
	 * Start, end and creation times are kept as given, so any ordering or formatting has to happen
	 * where they are read.
	 */
	private String startTime;
	private String endTime;
	private String createTime;
	/**
	 * state and execState each come with a *Display string. The class never derives one from the
	 * other, so a caller has to set both or the code and its text can disagree.
	 */
	private String state;
	private String stateDisplay;
	private String execState; // 执行状态
	private String execStateDisplay;
	/**
	 * close pairs with closeStateDisplay in the same way: the raw value and its shown text are
	 * independent fields.
	 */
	private String close;
	private String closeStateDisplay;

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

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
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

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateDisplay() {
		return stateDisplay;
	}

	public void setStateDisplay(String stateDisplay) {
		this.stateDisplay = stateDisplay;
	}

	public void setExecState(String execState) {
		this.execState = execState;
	}

	public String getExecStateDisplay() {
		return execStateDisplay;
	}

	public void setExecStateDisplay(String execStateDisplay) {
		this.execStateDisplay = execStateDisplay;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public void setCloseStateDisplay(String closeStateDisplay) {
		this.closeStateDisplay = closeStateDisplay;
	}
}
