/*
 * Serializable customer visit record: the visiting user, the customer, sign-in and sign-out times
 * with their coordinates and places, stay length, per-visit counts and a nested Visitsummary.
 * Coordinates, times and stayminute are Strings, while the counts are ints that default to 0.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 客户信息
 */
public class Visit implements Serializable{

	/**
	 * A fixed serialVersionUID of 1, also exposed through getSerialversionuid, keeps serialized
	 * visits at the same class identity across compatible edits.
	 */
	private static final long serialVersionUID = 1L;
	
	// 地址
	private String custAddr;
	
	// 客户名
	private String custName;
	
	// 客户id
	private String custId;
	
	// 纬度
	private String outlatitude;
	
	// 位置
	private String outlocation;
	/**
	 * Stay length as a String; callers must parse it before doing arithmetic.
	 */
	private String stayminute;

	// 经度
	private String outlongitude;
	
	// 签出时间
	private String signout;
	
	// 签到时间
	private String signto;
	
	/**
	 * Visit state as a free String; no values are checked here.
	 */
	private String state;
	

	//  到达的纬度
	private String tolatitude;
	
	// 到达的位置
	private String tolocation;
	
	// 到达的经度
	private String tolongitude;
	
	// 用户id
	private String user_id;
	
	// 用户名
	private String userName;
	
	// 计划id
	private String visitplanId;
	
	/**
	 * Per-visit counts; ints default to 0, so an unset count cannot be told apart from a real
	 * zero.
	 */
	private int exhibitNum;				//陈列数
	private int competeNum;				//竟品数
	private int promoteNum;				//促销数
	private int orderNum;				//订单数
	
	private int storeNum;				//配货数
	private int saleNum;						//销量汇总
	private String dynthumb;				//签到时候的图片
	
	
	/**
	 * Nested summary object, null until setVisitsummary is called; the getter returns the same
	 * instance, so edits made through it change this visit.
	 */
	private Visitsummary visitsummary;

	
	private String getCustAddr() {
		return custAddr;
	}

	public void setCustAddr(String custAddr) {
		this.custAddr = custAddr;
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

	public String getOutlatitude() {
		return outlatitude;
	}

	public void setOutlatitude(String outlatitude) {
		this.outlatitude = outlatitude;
	}

	public String getOutlocation() {
		return outlocation;
	}

	public void setOutlocation(String outlocation) {
		this.outlocation = outlocation;
	}

	public String getOutlongitude() {
		return outlongitude;
	}

	public void setOutlongitude(String outlongitude) {
		this.outlongitude = outlongitude;
	}

	public String getSignout() {
		return signout;
	}

	public void setSignout(String signout) {
		this.signout = signout;
	}

	public String getSignto() {
		return signto;
	}

	public void setSignto(String signto) {
		this.signto = signto;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTolatitude() {
		return tolatitude;
	}

	public void setTolatitude(String tolatitude) {
		this.tolatitude = tolatitude;
	}

	public String getTolocation() {
		return tolocation;
	}

	public void setTolocation(String tolocation) {
		this.tolocation = tolocation;
	}

	public String getTolongitude() {
		return tolongitude;
	}

	public void setTolongitude(String tolongitude) {
		this.tolongitude = tolongitude;
	}

	/**
	 * Uses the underscore name user_id, so the accessors are getUser_id and setUser_id rather than
	 * getUserId.
	 */
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVisitplanId() {
		return visitplanId;
	}

	public void setVisitplanId(String visitplanId) {
		this.visitplanId = visitplanId;
	}

	public Visitsummary getVisitsummary() {
		return visitsummary;
	}

	public void setVisitsummary(Visitsummary visitsummary) {
		this.visitsummary = visitsummary;
	}

	/**
	 * Static accessor for the constant above; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID ;
	}

	/**
	 * visitrecordId is declared here among the methods but is an ordinary instance field like the
	 * others.
	 */
	private String visitrecordId;

	public String getVisitrecordId() {
		return visitrecordId;
	}

	public void setVisitrecordId(String visitrecordId) {
		this.visitrecordId = visitrecordId;
	}

	/**
	 * Returns the raw stayminute String, with no parsing or unit change.
	 */
	public String getStayminute() {
		return stayminute;
	}

	public void setStayminute(String stayminute) {
		this.stayminute = stayminute;
	}

	public int getExhibitNum() {
		return exhibitNum;
	}

	public void setExhibitNum(int exhibitNum) {
		this.exhibitNum = exhibitNum;
	}

	public int getCompeteNum() {
		return competeNum;
	}

	public void setCompeteNum(int competeNum) {
		this.competeNum = competeNum;
	}

	public int getPromoteNum() {
		return promoteNum;
	}

	public void setPromoteNum(int promoteNum) {
		this.promoteNum = promoteNum;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public int getStoreNum() {
		return storeNum;
	}

	public void setStoreNum(int storeNum) {
		this.storeNum = storeNum;
	}

	public String getDynthumb() {
		return dynthumb;
	}

	public void setDynthumb(String dynthumb) {
		this.dynthumb = dynthumb;
	}
	
}
