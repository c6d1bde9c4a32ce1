/*
 * Holds one customer visit as a serializable bean: the customer, a sign-in and a sign-out each
 * with a place and coordinates, the visit plan, a state, the minutes stayed, a linked summary and
 * per-visit counts. Each field is reached only through its plain getter and setter pair. Nothing
 * is computed, checked or defaulted between fields, so callers must fill in and keep consistent
 * values such as the two coordinate sets and the stay time themselves.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class Visitrecord implements Serializable{
	/**
	 * Fixed version id for Java serialization; changing it makes earlier serialized records
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	//拜访id
	private String visitrecordId;
	//客户名称
	private String custName;
	//客户地址
	private String custAddr;
	//签到地点
	private String tolocation;
	//签到的经度
	private String tolongitude;
	//签到的纬度
	private String tolatitude;
	/**
	 * Kept as a plain String; no format is parsed or checked here.
	 */
	private String signto;
	/**
	 * Also a plain String with no format check, and it may stay null until it is set.
	 */
	private String signout;
	//签退地点
	private String outlocation;
	//签退的经度
	private String outlongitude;
	//签退的纬度
	private String outlatitude;
	/**
	 * Boxed Integer ids and counts default to null, so unboxing them to int before they are set
	 * throws NullPointerException.
	 */
	private Integer custId;
	private Integer visitplanId;
	/**
	 * Free-form String; no set of allowed values is enforced by this class.
	 */
	private String state;
	/**
	 * Holds whatever object the setter receives, by reference, with no copy made.
	 */
	private Visitsummary visitsummary;
	/**
	 * Not derived from the sign-in and sign-out fields; it only changes through its setter.
	 */
	private Integer stayminute;
	//陈列数
	private Integer exhibitNum;
	//竞品数
	private Integer competeNum;
	//促销数
	private Integer promoteNum;
	//订单数
	private Integer orderNum;
	//零售数
	private Integer saleNum;
	//铺货数
	private Integer storeNum;
	private Integer userId;
	private String userName;
	
	public String getVisitrecordId() {
		return visitrecordId;
	}
	public void setVisitrecordId(String visitrecordId) {
		this.visitrecordId = visitrecordId;
	}
	public Integer getCustId() {
		return custId;
	}
	public void setCustId(Integer custId) {
		this.custId = custId;
	}
	public String getSignto() {
		return signto;
	}
	public void setSignto(String signto) {
		this.signto = signto;
	}
	public String getTolocation() {
		return tolocation;
	}
	public void setTolocation(String tolocation) {
		this.tolocation = tolocation;
	}
	/**
	 * Coordinates are stored as Strings, so callers must parse them before doing any arithmetic.
	 */
	public String getTolongitude() {
		return tolongitude;
	}
	public void setTolongitude(String tolongitude) {
		this.tolongitude = tolongitude;
	}
	public String getTolatitude() {
		return tolatitude;
	}
	public void setTolatitude(String tolatitude) {
		this.tolatitude = tolatitude;
	}
	public String getOutlongitude() {
		return outlongitude;
	}
	public void setOutlongitude(String outlongitude) {
		this.outlongitude = outlongitude;
	}
	public String getOutlatitude() {
		return outlatitude;
	}
	public void setOutlatitude(String outlatitude) {
		this.outlatitude = outlatitude;
	}
	public String getSignout() {
		return signout;
	}
	public void setSignout(String signout) {
		this.signout = signout;
	}
	public String getOutlocation() {
		return outlocation;
	}
	public void setOutlocation(String outlocation) {
		this.outlocation = outlocation;
	}
	public Integer getVisitplanId() {
		return visitplanId;
	}
	public void setVisitplanId(Integer visitplanId) {
		this.visitplanId = visitplanId;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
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
	public Integer getStayminute() {
		return stayminute;
	}
	public void setStayminute(Integer stayminute) {
		this.stayminute = stayminute;
	}
	/**
	 * Returns the same summary instance that was set, so changes made to it are seen by every
	 * holder of this record.
	 */
	public Visitsummary getVisitsummary() {
		return visitsummary;
	}
	public void setVisitsummary(Visitsummary visitsummary) {
		this.visitsummary = visitsummary;
	}
	public Integer getExhibitNum() {
		return exhibitNum;
	}
	public void setExhibitNum(Integer exhibitNum) {
		this.exhibitNum = exhibitNum;
	}
	public Integer getCompeteNum() {
		return competeNum;
	}
	public void setCompeteNum(Integer competeNum) {
		this.competeNum = competeNum;
	}
	public Integer getPromoteNum() {
		return promoteNum;
	}
	public void setPromoteNum(Integer promoteNum) {
		this.promoteNum = promoteNum;
	}
	public Integer getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}
	public Integer getSaleNum() {
		return saleNum;
	}
	public void setSaleNum(Integer saleNum) {
		this.saleNum = saleNum;
	}
	public Integer getStoreNum() {
		return storeNum;
	}
	public void setStoreNum(Integer storeNum) {
		this.storeNum = storeNum;
	}
	
}
