/*
 * Holds a read-only stock line; num is a string shown with measureName, for example "12" followed
 * by the unit's name.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * Stock of one product in one storehouse.
 */
public class StoreHouseDetail implements Serializable {
	private String storehouseId;
	private String storehouseName;
	private String num;
	private String measureName;

	public String getStorehouseName() {
		return storehouseName;
	}

	public String getNum() {
		return num;
	}

	public String getMeasureName() {
		return measureName;
	}
}
