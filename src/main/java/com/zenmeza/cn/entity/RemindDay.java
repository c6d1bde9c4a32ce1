/*
 * Serializable pair of day and hour settings, each an Integer value with a String key, plus an id.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class RemindDay implements Serializable{

	/**
	 * A fixed serialVersionUID keeps the serialized class identity stable instead of letting Java
	 * compute it from the class shape.
	 */
	private static final long serialVersionUID = 3029830648604157692L;
	/**
	 * Integer wrappers, so an unset value stays null rather than 0, and unboxing it into an int
	 * throws NullPointerException.
	 */
	private Integer remindDayId;
	private Integer dayValue;
	private String dayKey;
	private Integer hourValue;
	private String hourKey;
	public Integer getRemindDayId() {
		return remindDayId;
	}
	public void setRemindDayId(Integer remindDayId) {
		this.remindDayId = remindDayId;
	}
	public Integer getDayValue() {
		return dayValue;
	}
	public void setDayValue(Integer dayValue) {
		this.dayValue = dayValue;
	}
	public String getDayKey() {
		return dayKey;
	}
	public void setDayKey(String dayKey) {
		this.dayKey = dayKey;
	}
	public Integer getHourValue() {
		return hourValue;
	}
	public void setHourValue(Integer hourValue) {
		this.hourValue = hourValue;
	}
	public String getHourKey() {
		return hourKey;
	}
	public void setHourKey(String hourKey) {
		this.hourKey = hourKey;
	}
	
	
}
