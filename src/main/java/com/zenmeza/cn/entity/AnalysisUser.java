package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * Fields are public with no accessors, so they are read and written directly.
 */
public class AnalysisUser implements Serializable {
	public String phone;
	public String user_name; // 人员姓名
	public String minphoto;
	public String post; // 人员职务
	public String depart_name; // 人员部门

}
