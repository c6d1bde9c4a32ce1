package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * Every field, ids included, is a String. compId here is therefore not type-compatible with
 * Business.compId, a Long, and needs converting when copied.
 */
public class BusinessObject implements Serializable {
	
	/**
	 * 条形码
	**/
	private String barCode;
	
	/**
	 * 品牌
	**/
	private String brand;
	
	/**
	 * 企业编号
	**/
	private String compId;
	
	/**
	 * 竞品编号
	**/
	private String competeId;
	
	/**
	 * 竞品名称
	**/
	private String competeName;
	
	/**
	 * 剔除竞品ids
	**/
	private String exclCompeteIds;
	
	/**
	 * 备注
	**/
	private String memo;
	
	/**
	 * 规格
	**/
	private String spec;
	
	/**
	 * Both filters are only stored and returned here; nothing in this class reads them.
	 */
	private String submitFilter;
	
	private String submitUserFilter;
	
	/**
	 * 单位
	**/
	private String unit;

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getCompeteId() {
		return competeId;
	}

	public void setCompeteId(String competeId) {
		this.competeId = competeId;
	}

	public String getCompeteName() {
		return competeName;
	}

	public void setCompeteName(String competeName) {
		this.competeName = competeName;
	}

	public String getExclCompeteIds() {
		return exclCompeteIds;
	}

	/**
	 * Holds all excluded ids in one String, which is kept exactly as given.
	 */
	public void setExclCompeteIds(String exclCompeteIds) {
		this.exclCompeteIds = exclCompeteIds;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getSubmitFilter() {
		return submitFilter;
	}

	public void setSubmitFilter(String submitFilter) {
		this.submitFilter = submitFilter;
	}

	public String getSubmitUserFilter() {
		return submitUserFilter;
	}

	public void setSubmitUserFilter(String submitUserFilter) {
		this.submitUserFilter = submitUserFilter;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
