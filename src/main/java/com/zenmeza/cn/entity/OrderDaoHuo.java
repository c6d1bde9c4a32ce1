/*
 * Holds the state of one DaoHuo confirmation: a String state code with display text, the
 * confirmation time, a memo and the arrived total. The display text is set apart from the code, so
 * the two can disagree unless the caller sets both.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class OrderDaoHuo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Codes are Strings; compare with equals rather than ==.
	 */
	public static String DAOHUO_STATE_1 = "1";//未确认
	public static String DAOHUO_STATE_2 = "2";//部分到货
	public static String DAOHUO_STATE_3 = "3";//全部到货
	public static String DAOHUO_STATE_4 = "4";//未到货
	private String daohuoState;//状态
	private String daohuoStateDisplay;//状态显示
	private String daohuoTime;//确认时间
	private String daohuoMemo;//备注
	/**
	 * The total is text, so it must be parsed before any arithmetic.
	 */
	private String daohuoSum;//已到货总数
	
	public String getDaohuoStateDisplay() {
		return daohuoStateDisplay;
	}
	public void setDaohuoStateDisplay(String daohuoStateDisplay) {
		this.daohuoStateDisplay = daohuoStateDisplay;
	}
	public String getDaohuoState() {
		return daohuoState;
	}
	public void setDaohuoState(String daohuoState) {
		this.daohuoState = daohuoState;
	}
	public String getDaohuoTime() {
		return daohuoTime;
	}
	public void setDaohuoTime(String daohuoTime) {
		this.daohuoTime = daohuoTime;
	}
	public String getDaohuoMemo() {
		return daohuoMemo;
	}
	public void setDaohuoMemo(String daohuoMemo) {
		this.daohuoMemo = daohuoMemo;
	}
	public String getDaohuoSum() {
		return daohuoSum;
	}
	public void setDaohuoSum(String daohuoSum) {
		this.daohuoSum = daohuoSum;
	}
	
}
