/*
 * Holds a schedule type with read-only fields; color is a string, so the 1-7 range in the class
 * comment is not checked here.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A schedule type, with its colour number (1-7).
 */
public class ScheduleType implements Serializable {
	private String scheduleTypeId;
	private String scheduleTypeName;
	private String color;

	public String getScheduleTypeId() {
		return scheduleTypeId;
	}

	public String getScheduleTypeName() {
		return scheduleTypeName;
	}

	public String getColor() {
		return color;
	}
}
