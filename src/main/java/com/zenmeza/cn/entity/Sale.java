/*
 * Holds the header of a sales report as strings, with its product lines and a list of path
 * strings. Every field has a plain getter and setter with no checks. The total is stored rather
 * than computed from saleDetailList, so a caller that edits lines must update sum as well.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条销售上报 (sales report) of a customer.
 */
public class Sale implements Serializable {

	private String saleId;
	private String saleNo;
	private String createTime;
	private String custId;
	private String custName;
	private String custAddr;
	/**
	 * Kept as text and never checked against the lines: for lines of 2 × 5 and 1 × 3 the expected
	 * "13" must be computed and set by the caller.
	 */
	private String sum;
	private String userId;
	private String userName;
	/**
	 * Both lists are stored and returned by reference, so edits through a getter's result change
	 * this report; each stays null until set.
	 */
	private List<String> pathList;
	private List<SaleDetail> saleDetailList;

	public String getSaleId() {
		return saleId;
	}
	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}
	public String getSaleNo() {
		return saleNo;
	}
	public void setSaleNo(String saleNo) {
		this.saleNo = saleNo;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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
	public String getCustAddr() {
		return custAddr;
	}
	public void setCustAddr(String custAddr) {
		this.custAddr = custAddr;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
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
	public List<String> getPathList() {
		return pathList;
	}
	public void setPathList(List<String> pathList) {
		this.pathList = pathList;
	}
	public List<SaleDetail> getSaleDetailList() {
		return saleDetailList;
	}
	public void setSaleDetailList(List<SaleDetail> saleDetailList) {
		this.saleDetailList = saleDetailList;
	}
}
