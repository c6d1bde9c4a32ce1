/*
 * Holds one gift or other good as strings. goodType and goodTypeDisplay are set separately, so
 * changing the type does not update the text shown for it.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A gift (赠品) or other good given in a promotion.
 */
public class PromoteGood implements Serializable {
	private String goodId;
	private String goodName;
	private String goodType;
	private String goodTypeDisplay;
	/**
	 * num and price are strings, so a line value such as num "3" times price "2.50", giving 7.50,
	 * requires parsing both first.
	 */
	private String num;
	private String price;

	public String getGoodId() {
		return goodId;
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

	public void setGoodType(String goodType) {
		this.goodType = goodType;
	}

	public String getGoodTypeDisplay() {
		return goodTypeDisplay;
	}

	public void setGoodTypeDisplay(String goodTypeDisplay) {
		this.goodTypeDisplay = goodTypeDisplay;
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
}
