/*
 * Collects an order's header values, audit result, counters and display flags, plus three child
 * lists: OrderChuKu entries, Product lines and DynimacFormBean custom fields. All members are
 * plain fields with direct accessors. No method computes totals, checks states or keeps the
 * counters in line with the lists. The class is Serializable without a serialVersionUID, so the
 * JVM-derived ID changes whenever fields change, and older serialized orders can no longer be read
 * back.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An order (订单) with its products and shipments.
 */
public class Order implements Serializable {

	/**
	 * orderId and orderNo are separate strings; nothing here derives one from the other.
	 */
	private String orderId;
	private String orderNo;
	private String orderTitle;
	/**
	 * An int that reads 0 when unset; its codes are not interpreted here.
	 */
	private int orderType;
	private String orderDate;
	private String userId;
	private String orderUserName;
	/**
	 * A string here while CustomAddressModifyBean keeps custId as a long, so linking the two needs
	 * conversion.
	 */
	private String custId;
	private String custName;
	private String chanceId;
	private String chanceName;
	private String contactUser;
	private String contactPhone;
	private String deliverAddr;
	private String deliverDate;
	/**
	 * The amount is text, so totals need parsing. new BigDecimal(sum) keeps decimal amounts exact
	 * where double rounds; for example, 0.1 + 0.2 as doubles gives 0.30000000000000004.
	 */
	private String sum;
	private String memo;
	/**
	 * state is a string shown through stateDisplay, while auditState is an int shown through
	 * auditStateDisplay. Each display string is set independently and never recomputed from its
	 * code.
	 */
	private String state;
	private String stateDisplay;
	private int auditState;
	private String auditStateDisplay;
	/**
	 * A string id here, unlike the long auditUser of CustomAddressModifyBean.
	 */
	private String auditUser;
	private String auditUserName;
	private String auditDate;
	private String auditTxt;
	/**
	 * An int that reads 0 when unset; no setter in this class consults it before changing a field.
	 */
	private int updateAuthority;
	/**
	 * planCount and recordCount are ints stored independently of recordMoney, which is text and
	 * needs parsing for arithmetic.
	 */
	private int planCount;
	private int recordCount;
	private String recordMoney;
	/**
	 * These three counters are stored as given; nothing compares them with chukuList.size().
	 */
	private int chukucount;
	private int fahuocount;
	private int tuihuocount;
	/**
	 * A string flag, so any test on it compares text, and null equals no expected value.
	 */
	private String showinventory;
	/**
	 * Child lists are null until set and stored by reference, so a caller that later modifies the
	 * list it passed also changes this order's contents.
	 */
	private List<OrderChuKu> chukuList;
	private List<Product> productList;
	/**
	 * Holds DynimacFormBean objects rather than a JSON string; each carries one custom field
	 * definition with its entered value.
	 */
	private List<DynimacFormBean> fieldItemJson;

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

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderUserName() {
		return orderUserName;
	}

	public void setOrderUserName(String orderUserName) {
		this.orderUserName = orderUserName;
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

	public String getChanceId() {
		return chanceId;
	}

	public void setChanceId(String chanceId) {
		this.chanceId = chanceId;
	}

	public String getChanceName() {
		return chanceName;
	}

	public void setChanceName(String chanceName) {
		this.chanceName = chanceName;
	}

	public String getContactUser() {
		return contactUser;
	}

	public void setContactUser(String contactUser) {
		this.contactUser = contactUser;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getDeliverAddr() {
		return deliverAddr;
	}

	public void setDeliverAddr(String deliverAddr) {
		this.deliverAddr = deliverAddr;
	}

	public String getDeliverDate() {
		return deliverDate;
	}

	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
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

	public int getAuditState() {
		return auditState;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public String getAuditStateDisplay() {
		return auditStateDisplay;
	}

	public void setAuditStateDisplay(String auditStateDisplay) {
		this.auditStateDisplay = auditStateDisplay;
	}

	public String getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(String auditUser) {
		this.auditUser = auditUser;
	}

	public String getAuditUserName() {
		return auditUserName;
	}

	public void setAuditUserName(String auditUserName) {
		this.auditUserName = auditUserName;
	}

	public String getAuditDate() {
		return auditDate;
	}

	public void setAuditDate(String auditDate) {
		this.auditDate = auditDate;
	}

	public String getAuditTxt() {
		return auditTxt;
	}

	public void setAuditTxt(String auditTxt) {
		this.auditTxt = auditTxt;
	}

	public int getUpdateAuthority() {
		return updateAuthority;
	}

	public void setUpdateAuthority(int updateAuthority) {
		this.updateAuthority = updateAuthority;
	}

	public int getPlanCount() {
		return planCount;
	}

	public void setPlanCount(int planCount) {
		this.planCount = planCount;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public String getRecordMoney() {
		return recordMoney;
	}

	public void setRecordMoney(String recordMoney) {
		this.recordMoney = recordMoney;
	}

	public int getChukucount() {
		return chukucount;
	}

	public void setChukucount(int chukucount) {
		this.chukucount = chukucount;
	}

	public int getFahuocount() {
		return fahuocount;
	}

	public void setFahuocount(int fahuocount) {
		this.fahuocount = fahuocount;
	}

	public int getTuihuocount() {
		return tuihuocount;
	}

	public void setTuihuocount(int tuihuocount) {
		this.tuihuocount = tuihuocount;
	}

	public String getShowinventory() {
		return showinventory;
	}

	public void setShowinventory(String showinventory) {
		this.showinventory = showinventory;
	}

	public List<OrderChuKu> getChukuList() {
		return chukuList;
	}

	public void setChukuList(List<OrderChuKu> chukuList) {
		this.chukuList = chukuList;
	}

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	public List<DynimacFormBean> getFieldItemJson() {
		return fieldItemJson;
	}

	public void setFieldItemJson(List<DynimacFormBean> fieldItemJson) {
		this.fieldItemJson = fieldItemJson;
	}
}
