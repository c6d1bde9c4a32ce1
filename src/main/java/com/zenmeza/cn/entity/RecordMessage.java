/*
 * Holds one page of form records: totalCount covers all pages and may exceed records.size(); it
 * reads 0 and records reads null until set.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of submitted form records: the total and this page's records.
 */
public class RecordMessage implements Serializable {

	private int totalCount;
	private List<Records> records;

	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public List<Records> getRecords() {
		return records;
	}
	public void setRecords(List<Records> records) {
		this.records = records;
	}
}
