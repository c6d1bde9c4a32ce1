/*
 * Holds the result of one page request: list holds this page's rows, while total counts every
 * matching row and may exceed list.size(); unset ints read 0.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of promotions: the rows, the number of rows that match, and the count shown in the title.
 */
public class PromoteBean implements Serializable {
	private List<Promote> list;
	private int total;
	private int count;

	public List<Promote> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}

	public int getCount() {
		return count;
	}
}
