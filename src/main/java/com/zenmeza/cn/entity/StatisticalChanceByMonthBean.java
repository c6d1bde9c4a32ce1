/*
 * Holds one row of a per-month report. count is an int that reads 0 when unset, while amount is a
 * string, so totals across months need parsing: "1200.50" plus "300" gives 1500.50.
 */
package com.zenmeza.cn.entity;

/**
 * One month of the opportunity deal-date report: the month, how many opportunities and their amount.
 */
public class StatisticalChanceByMonthBean {
	private String date;
	private int count;
	private String amount;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
