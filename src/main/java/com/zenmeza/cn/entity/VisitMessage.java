/*
 * Wraps the Visit records of one page; the list is held as given and is null until it is set.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a customer's visits, as the visit history list reads it.
 */
public class VisitMessage implements Serializable {

	private List<Visit> records;

	public List<Visit> getRecords() {
		return records;
	}
	public void setRecords(List<Visit> records) {
		this.records = records;
	}
}
