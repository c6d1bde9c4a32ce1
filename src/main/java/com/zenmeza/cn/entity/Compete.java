/*
 * Holds one competing product as eight string fields, each with a plain getter and setter. There
 * are no checks, so any field can be null or blank.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 竞品 (a competing product recorded at a customer).
 */
public class Compete implements Serializable {

	private String competeId;
	/**
	 * compId is a separate string from competeId; setting one never changes the other.
	 */
	private String compId;
	private String competeName;
	private String brand;
	private String spec;
	private String unit;
	/**
	 * barCode is kept as text, so leading zeros are preserved.
	 */
	private String barCode;
	private String memo;

	public String getCompeteId() {
		return competeId;
	}
	public void setCompeteId(String competeId) {
		this.competeId = competeId;
	}
	public String getCompId() {
		return compId;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public String getCompeteName() {
		return competeName;
	}
	public void setCompeteName(String competeName) {
		this.competeName = competeName;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getSpec() {
		return spec;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
