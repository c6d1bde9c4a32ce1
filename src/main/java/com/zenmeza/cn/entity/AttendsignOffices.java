/*
 * Offers getters only, so no method of this class can change its fields. latitude and longitude
 * are boxed Doubles that may be null, and unboxing a null into a double throws.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A common sign-in point (常用签到点) near the user.
 */
public class AttendsignOffices implements Serializable {
	private int asPlaceId;
	private String placeName;
	private String address;
	private Double latitude;
	private Double longitude;

	public int getAsPlaceId() {
		return asPlaceId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public String getAddress() {
		return address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
