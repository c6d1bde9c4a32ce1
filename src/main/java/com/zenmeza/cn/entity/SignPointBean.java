/*
 * Serializable place record; latitude, longitude and distance are Strings, so numeric use needs
 * parsing.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class SignPointBean implements Serializable{

	public String province;
	public String city;
	public String address;
	public String compId;
	public int asPlaceId;
	public String placeName;
	public String latitude;
	public String longitude;
	public String distance;
	
}
