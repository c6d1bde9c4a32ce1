/*
 * Plain holder for one welcome image, with public mutable fields and no logic.
 */
package com.zenmeza.cn.entity;

public class WelcomePage {
	public String date;
	public String id;
	public String name;
	public String url;
	public int duration;//图片持续时间
	
	/**
	 * 保存到本地的名称
	 */
	public String localUrl;
}
