/*
 * Holds one reminder choice; value has only a setter, while remindId and key can only be read
 * back.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A reminder choice for a schedule (提前提醒): its key, shown text and id.
 */
public class ScheduleRemind implements Serializable {
	private String remindId;
	private String key;
	private String value;

	public String getRemindId() {
		return remindId;
	}

	public String getKey() {
		return key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
