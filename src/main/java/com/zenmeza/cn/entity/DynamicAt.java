/*
 * Holds one mention entry through plain accessors; nothing here checks that dataId and dataTitle
 * match the type.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * One @-mention in a dynamic or a reply: the mentioned item (user, customer, ...) by type, id and title.
 */
public class DynamicAt implements Serializable {

	/**
	 * An int, so an unset type reads 0.
	 */
	private int type;
	private String dataId;
	private String dataTitle;
	/**
	 * Stored separately from dataTitle and never derived from it here.
	 */
	private String text;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataTitle() {
		return dataTitle;
	}

	public void setDataTitle(String dataTitle) {
		this.dataTitle = dataTitle;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
