/*
 * Flat, serializable row for a list of reports, with public fields and no logic.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class WorkReportList implements Serializable {
	
	public String minPhoto;// 头像路径
	public String userName; //名称
	public String dateStr; //日期
	public String createTime; //创建时间
	public String endTime;
	public String startTime;
	public String status;
	public int workType;
	public String dynId; 
	public long workId;
}
