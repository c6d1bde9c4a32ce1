/*
 * Stores one department record as string fields that are read and written through plain accessors
 * with no checks or conversion. id and compId are strings too, so comparing them needs equals
 * rather than ==.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A department of the company.
 */
public class Depart implements Serializable {

	private String id;
	private String name;
	private String pinyin;
	private String compId;
	private String levelcode;
	/**
	 * num and childUserNum are strings, so any count must be parsed by the caller, and
	 * Integer.parseInt throws on a null or empty value.
	 */
	private String num;
	private String childUserNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getLevelcode() {
		return levelcode;
	}

	public void setLevelcode(String levelcode) {
		this.levelcode = levelcode;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getChildUserNum() {
		return childUserNum;
	}

	public void setChildUserNum(String childUserNum) {
		this.childUserNum = childUserNum;
	}
}
