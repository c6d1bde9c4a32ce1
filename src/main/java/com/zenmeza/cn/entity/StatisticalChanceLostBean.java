package com.zenmeza.cn.entity;

public class StatisticalChanceLostBean {
	public String closeReason;// 丢失原因
	public String closeReasonDisplay;// 丢失原因
	/**
	 * Stored as a double, so sums of amounts carry floating-point rounding.
	 */
	public double amount;// 丢失机会金额
	public int count;// 丢失机会数
	public String userName;// 业务员名字
	public String userId;
}
