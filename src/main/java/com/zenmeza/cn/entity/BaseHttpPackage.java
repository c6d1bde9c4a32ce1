package com.zenmeza.cn.entity;

import java.io.Serializable;

public class BaseHttpPackage implements Serializable{
	public int code; 		// 返回代码
	public String msg; 	// 返回信息
	/**
	 * data stays a String here, and any structure inside it must be parsed by the caller.
	 */
	public String data; 	// 返回数据
}
