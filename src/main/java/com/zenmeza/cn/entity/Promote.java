/*
 * Carries one promotion as strings, with constants for the audit states, the execution state and
 * the list filters. Setters exist only for the id, customer, times, state and audit state fields;
 * the other fields have only getters here. All codes are strings, so compare them with equals
 * against the constants, not with ==.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A promotion (促销): customer, period, people, budget and cost, states, products and gifts.
 */
public class Promote implements Serializable {
	/** Audit states: waiting for approval, approved, refused. */
	public static final String STATE_1 = "1";
	/**
	 * These values are compared with auditState as text, so "1" matches STATE_1 but a padded " 1"
	 * does not.
	 */
	public static final String STATE_2 = "2";
	public static final String STATE_3 = "3";
	/** Execution state of a promotion that has been carried out (its actual sales are known). */
	public static final String PROMOTE_6 = "6";
	/** List filters sent as "state": all (or, for approvals, waiting), waiting/approved, approved, refused. */
	public static final String SEARCH_STATE_1 = "1";
	/**
	 * The filter codes reuse the values "1" to "4", so the same text means a filter here and an
	 * audit state in auditState; keep the two sets apart when comparing.
	 */
	public static final String SEARCH_STATE_2 = "2";
	public static final String SEARCH_STATE_3 = "3";
	public static final String SEARCH_STATE_4 = "4";

	private String promoteId;
	private String promoteNo; // 促销编号
	private String custId;
	private String custName;
	private String userId; // 申请人
	private String userName;
	private String leaderId; // 负责人
	private String leaderName;
	private String auditorId; // 审批人
	private String auditName;
	private String startTime;
	private String endTime;
	private String desc; // 促销说明
	private String summary; // 执行总结
	/**
	 * The budget and the actual cost are strings, so they must be parsed before comparison: as
	 * text "95.5" sorts after "100", while as numbers it is the smaller amount.
	 */
	private String sum; // 预算金额
	private String actualCost; // 实际花费
	private String state; // 执行状态
	private String stateDisplay;
	private String auditState; // 审批状态
	private String auditStateDisplay;
	private String closeStateDisplay;
	/**
	 * An int that reads 0 when never set, which is not the 1 that allows editing.
	 */
	private int updateAuthority; // 1: the user may edit it
	/**
	 * Both lists are held by reference and are null until filled.
	 */
	private List<Product> promoteProductList;
	private List<PromoteGood> promoteGoodList;

	public String getPromoteId() {
		return promoteId;
	}

	public void setPromoteId(String promoteId) {
		this.promoteId = promoteId;
	}

	public String getPromoteNo() {
		return promoteNo;
	}

	public String getCustId() {
		return custId;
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

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getLeaderId() {
		return leaderId;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public String getAuditorId() {
		return auditorId;
	}

	public String getAuditName() {
		return auditName;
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

	public String getDesc() {
		return desc;
	}

	public String getSummary() {
		return summary;
	}

	public String getSum() {
		return sum;
	}

	public String getActualCost() {
		return actualCost;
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

	public String getAuditState() {
		return auditState;
	}

	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}

	public void setAuditStateDisplay(String auditStateDisplay) {
		this.auditStateDisplay = auditStateDisplay;
	}

	public String getCloseStateDisplay() {
		return closeStateDisplay;
	}

	public int getUpdateAuthority() {
		return updateAuthority;
	}

	public List<Product> getPromoteProductList() {
		return promoteProductList;
	}

	public List<PromoteGood> getPromoteGoodList() {
		return promoteGoodList;
	}
}
