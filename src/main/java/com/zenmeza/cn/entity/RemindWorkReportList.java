/*
 * Serializable work report list row whose fields are all public Strings, including separate state
 * and status values.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class RemindWorkReportList implements Serializable{

	public String dynId ;
	public String workId ;
	public String userName;
	public String state;
	public String workType;
	public String createTime;
	public String status;
	public String dateStr;
	public String minPhoto;
	public RemindWorkReportList(){}
}
