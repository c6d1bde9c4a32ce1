/*
 * Carries one dictionary row in which every value is held as a String exactly as supplied,
 * including ids, order and state. The accessors are direct field reads and writes with no
 * conversion, and id equality needs equals rather than ==.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 客户类型/级别 etc.: one system dictionary entry (key/text for pickers, the rest as stored).
 */
public class CustomTypeAndRank implements Serializable {

	private String dictId;
	private String compId;
	private String code;
	private String key;
	private String text;
	private String name;
	private String memo;
	/**
	 * Kept as text, so sorting with String.compareTo puts "10" before "9"; parse the value first
	 * to order entries numerically.
	 */
	private String orderby;
	/**
	 * A string state, so a check on it must compare text with equals; null matches no value.
	 */
	private String state;
	private String custValueStar;

	public String getDictId() {
		return dictId;
	}
	public void setDictId(String dictId) {
		this.dictId = dictId;
	}
	public String getCompId() {
		return compId;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCustValueStar() {
		return custValueStar;
	}
	public void setCustValueStar(String custValueStar) {
		this.custValueStar = custValueStar;
	}
}
