/*
 * Holds one line of a promotion's goods. It links the line to the promotion (promoteId,
 * promoteGoodId), to a product (proId, proName) and to a goods item (goodId, goodName). Every
 * figure, including count, prices and sales, is a String, so no arithmetic or rounding happens
 * here and each value is kept as given.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A product or gift line of a promotion, with its sales figures and feedback.
 */
public class ActivityProduct implements Serializable {
	private String promoteId;
	private String promoteGoodId;
	private String proId;
	private String proName;
	private String goodId;
	private String goodName;
	private String measureId;
	/**
	 * num, price and origPrice are text. Code that compares or totals them must parse them and
	 * handle null or non-numeric values itself.
	 */
	private String num;
	private String price;
	private String origPrice;
	/**
	 * The expected and actual sales fields are independent, and actualAmount is not computed from
	 * actualSales and price.
	 */
	private String expectedSales; // 预计销量
	private String actualSales; // 实际销量
	private String actualAmount; // 实际金额
	private String feedback;

	public void setPromoteId(String promoteId) {
		this.promoteId = promoteId;
	}

	public void setPromoteGoodId(String promoteGoodId) {
		this.promoteGoodId = promoteGoodId;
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

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public void setMeasureId(String measureId) {
		this.measureId = measureId;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrigPrice() {
		return origPrice;
	}

	public void setOrigPrice(String origPrice) {
		this.origPrice = origPrice;
	}

	public void setExpectedSales(String expectedSales) {
		this.expectedSales = expectedSales;
	}

	public void setActualSales(String actualSales) {
		this.actualSales = actualSales;
	}

	public void setActualAmount(String actualAmount) {
		this.actualAmount = actualAmount;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
