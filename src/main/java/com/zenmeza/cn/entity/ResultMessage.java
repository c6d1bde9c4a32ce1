/*
 * Result holder: a success flag, String data, company id and message.
 */
package com.zenmeza.cn.entity;

/**
 * 结果消息
 */
public class ResultMessage {

	public boolean result;
	public String data;
	public int compId;
	public String msg;

	public ResultMessage() {

	}
}
