/*
 * Public-field dictionary entry with the same field names as RecordTypeBean, but paramNotDictId is
 * an int here.
 */
package com.zenmeza.cn.entity;

/**
 * 职务状态（是否有经销管理）
 */
public class RolesBean {
	public long compId;
	public long dictId;
	public int paramNotDictId;
	public int orderBy;
	public int isDefault;
	public String dictName;
	public String state;
	public String code;
	public String memo;
	public String key;
	public String text;
}
