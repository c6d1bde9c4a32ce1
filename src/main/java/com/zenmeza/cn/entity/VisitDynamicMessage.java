/*
 * Holds one page of visit-history entries as Dynamic records, together with its paging values. The
 * paging values are kept as strings rather than numbers, so callers must parse them before doing
 * any arithmetic.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a customer's visit history.
 */
public class VisitDynamicMessage implements Serializable {
	private String pageNo;
	private String nextPage;
	private String totalCount;
	private List<Dynamic> records;

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Returns the list as it was set; it is null until setRecords is called.
	 */
	public List<Dynamic> getRecords() {
		return records;
	}

	public void setRecords(List<Dynamic> records) {
		this.records = records;
	}
}
