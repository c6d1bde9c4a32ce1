/*
 * Dictionary entry with public fields and long ids; RolesBean uses the same field names.
 */
package com.zenmeza.cn.entity;

public class RecordTypeBean {
	
	public long compId;
	public long dictId;
	public long paramNotDictId;
	public int orderBy;
	public int isDefault;
	public String dictName;
	public String state;
	public String code;
	public String memo;
	public String key;	//具体显示类型
	public String text;
}
