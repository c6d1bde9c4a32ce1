/*
 * Carries one serializable record that holds category fields, product fields and stock fields side
 * by side, with no link enforced between the three groups. Every method is a plain getter or
 * setter with no checks. Counts, price and inventory are all Strings, so callers must parse them
 * and handle null or non-numeric text themselves.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class CatalogueAndProduct  implements Serializable{
	
	/**
	 * The fixed stream id keeps earlier serialized objects readable after fields are added; fields
	 * missing from the old data come back as null.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The setter stores the caller's list reference as is, so later changes to that list show
	 * through the getter.
	 */
	private List<StoreHouseDetail> storehouseDetailList;
	/**
	 * showinventory and inventory are separate Strings; setting one never updates the other.
	 */
	private String showinventory;
	private String inventory;

	public List<StoreHouseDetail> getStorehouseDetailList() {
		return storehouseDetailList;
	}

	public void setStorehouseDetailList(List<StoreHouseDetail> storehouseDetailList) {
		this.storehouseDetailList = storehouseDetailList;
	}

	public String getShowinventory() {
		return showinventory;
	}

	public void setShowinventory(String showinventory) {
		this.showinventory = showinventory;
	}

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}
	//分类部分
	private String catalogId;//分类id 
	/**
	 * Counts are text, so adding proCount and allCount needs parsing first: "3" + "4" concatenates
	 * to "34" rather than giving 7.
	 */
	private String proCount;//本级分类商品
	private String allCount;//下级分类商品
	private String catalogName;//分类名称 
	private String pid;//父id 
	private String catalogMemo;//分类描述
	private String compId;//企业id 
	/**
	 * This is a String, not a boolean, so tests must compare text, and an unset value is null.
	 */
	private String isParent;//是否是父分类 
	
	public String getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
	public String getProCount() {
		return proCount;
	}
	public void setProCount(String proCount) {
		this.proCount = proCount;
	}
	public String getAllCount() {
		return allCount;
	}
	public void setAllCount(String allCount) {
		this.allCount = allCount;
	}
	public String getCatalogName() {
		return catalogName;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getCatalogMemo() {
		return catalogMemo;
	}
	public void setCatalogMemo(String catalogMemo) {
		this.catalogMemo = catalogMemo;
	}
	public String getCompId() {
		return compId;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public String getIsParent() {
		return isParent;
	}
	public void setIsParent(String isParent) {
		this.isParent = isParent;
	}
	//商品部分  
	private String imgPath;
	/**
	 * type sits among the product fields but is independent of them, and nothing checks its value.
	 */
	private String type;//商品或服务 
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	private String proId;
	private String proName;//商品名称
	private String measureId;//单位ID 
	private String barCode;//商品条码
	private String proMemo;//商品备注
	private String specification;//商品规格 
	private String model;//商品型号 
	/**
	 * Price is text: parse it before arithmetic, and expect null when it was never set.
	 */
	private String price;//商品单价 
	
	
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getProId() {
		return proId;
	}
	public void setProId(String proId) {
		this.proId = proId;
	}
	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public String getMeasureId() {
		return measureId;
	}
	public void setMeasureId(String measureId) {
		this.measureId = measureId;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public String getProMemo() {
		return proMemo;
	}
	public void setProMemo(String proMemo) {
		this.proMemo = proMemo;
	}
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	/**
	 * The measureNames list and the single measureName string are separate fields; choosing a unit
	 * from the list does not fill measureName.
	 */
	private List<MeasureName> measureNames;
	
	public List<MeasureName> getMeasureNames() {
		return measureNames;
	}
	public void setMeasureNames(List<MeasureName> measureNames) {
		this.measureNames = measureNames;
	}
	public String getMeasureName() {
		return measureName;
	}
	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}
	/**
	 * Declared after its accessors, which Java allows; like every field here it is null until set.
	 */
	private String measureName;
	
	  
}
