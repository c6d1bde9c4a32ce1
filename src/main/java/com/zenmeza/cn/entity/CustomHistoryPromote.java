/*
 * Pairs a total count with one page of HistoryPromote records. The list reference is stored as
 * given and nothing ties totalCount to records.size().
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a customer's history promotions: the total and this page's records.
 */
public class CustomHistoryPromote implements Serializable {

	private int totalCount;
	private List<HistoryPromote> records;

	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public List<HistoryPromote> getRecords() {
		return records;
	}
	public void setRecords(List<HistoryPromote> records) {
		this.records = records;
	}
}
