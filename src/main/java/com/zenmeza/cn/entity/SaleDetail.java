/*
 * Holds one product line of a sales report, keyed by detailId and tied to its report through
 * saleId. Every value is a string with a plain getter and setter. Nothing here checks that the
 * fields agree with one another; any line total must be worked out outside this class.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 销售上报的一行产品.
 */
public class SaleDetail implements Serializable {

	private String detailId;
	private String saleId;
	private String proId;
	private String proName;
	private String specification;
	private String model;
	/**
	 * measureId and measureName are set independently, so changing the unit id does not update the
	 * name shown for it.
	 */
	private String measureId;
	private String measureName;
	private String num;
	/**
	 * originPrice and price are stored side by side, and neither is derived from the other.
	 */
	private String originPrice;
	private String price;
	/**
	 * Stored, not derived: for num "4" and price "2.5" the expected 10 must be computed by the
	 * caller and set here.
	 */
	private String sum;

	public String getDetailId() {
		return detailId;
	}
	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}
	public String getSaleId() {
		return saleId;
	}
	public void setSaleId(String saleId) {
		this.saleId = saleId;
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
	public String getMeasureId() {
		return measureId;
	}
	public void setMeasureId(String measureId) {
		this.measureId = measureId;
	}
	public String getMeasureName() {
		return measureName;
	}
	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getOriginPrice() {
		return originPrice;
	}
	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
}
