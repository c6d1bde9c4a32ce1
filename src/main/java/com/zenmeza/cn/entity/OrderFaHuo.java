/*
 * Holds one FaHuo record: its id and number, a String state code with separate display text,
 * creator and confirmer details with times, a memo, a total, the customer, the linked order and a
 * list of Product detail lines. No method does more than read or write its own field, so keeping
 * the state in line with its display text, and the total in line with the list, is up to the
 * caller.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class OrderFaHuo implements Serializable {
	/**
	 * Fixed serialization id; changing it breaks reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Codes are Strings; compare with equals, not ==.
	 */
	public static String FAHUO_STATE_1 = "1";	//未完成
	public static String FAHUO_STATE_2 = "2";	//部分到货
	public static String FAHUO_STATE_3 = "3";	//全部到货
	
	private String createrId;	//创建人Id
	private String createrName;	//创建人姓名
	/**
	 * Times are text; no format is enforced.
	 */
	private String createrTime;	//创建时间
	private String execUser; 	//确认人id
	private String execUserName;	//确认人姓名
	private String fahuoTime; 	//确认时间
	private String fahuoNo;//发货单号
	private String fahuoMemo;//备注
	private String fahuoId;//发货单Id
	private String fahuoState;//发货单状态
	private String fahuoStateDisplay;// 状态显示
	/**
	 * Not computed from fahuoDetailList; nothing here ties the two together.
	 */
	private String fahuoSum;
	/**
	 * Stored and returned by reference, so edits reach the same list.
	 */
	private List<Product> fahuoDetailList;
	private String custId;
	private String custName;
	/**
	 * orderId and orderNo are independent; setting one never fills in the other.
	 */
	private String orderId;
	private String orderNo;
	
	public String getFahuoId() {
		return fahuoId;
	}
	public void setFahuoId(String fahuoId) {
		this.fahuoId = fahuoId;
	}
	public List<Product> getFahuoDetailList() {
		return fahuoDetailList;
	}
	public void setFahuoDetailList(List<Product> fahuoDetailList) {
		this.fahuoDetailList = fahuoDetailList;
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
	public String getFahuoStateDisplay() {
		return fahuoStateDisplay;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setFahuoStateDisplay(String fahuoStateDisplay) {
		this.fahuoStateDisplay = fahuoStateDisplay;
	}
	public String getFahuoNo() {
		return fahuoNo;
	}
	public String getFahuoSum() {
		return fahuoSum;
	}
	public void setFahuoSum(String fahuoSum) {
		this.fahuoSum = fahuoSum;
	}
	public void setFahuoNo(String fahuoNo) {
		this.fahuoNo = fahuoNo;
	}
	public String getCreaterId() {
		return createrId;
	}
	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}
	public String getCreaterName() {
		return createrName;
	}
	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}
	public String getExecUser() {
		return execUser;
	}
	public void setExecUser(String execUser) {
		this.execUser = execUser;
	}
	public String getExecUserName() {
		return execUserName;
	}
	public void setExecUserName(String execUserName) {
		this.execUserName = execUserName;
	}
	public String getCreaterTime() {
		return createrTime;
	}
	public void setCreaterTime(String createrTime) {
		this.createrTime = createrTime;
	}
	public String getFahuoTime() {
		return fahuoTime;
	}
	public void setFahuoTime(String fahuoTime) {
		this.fahuoTime = fahuoTime;
	}
	public String getFahuoMemo() {
		return fahuoMemo;
	}
	public void setFahuoMemo(String fahuoMemo) {
		this.fahuoMemo = fahuoMemo;
	}
	public String getFahuoState() {
		return fahuoState;
	}
	public void setFahuoState(String fahuoState) {
		this.fahuoState = fahuoState;
	}
}
