/*
 * Serializable office notification whose public fields cover both a schedule and a work report;
 * equality depends only on tipsId.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 通知(OA)实体类
 */
public class RemindOfficeBean implements Serializable{
	public String tipsId;	//消息ID
	public String title;	//消息标题
	public String scheduleContent;	//日程主题
	public String scheduleCreateUserName;	//日程创建者
	public String scheduleEndDate;	//日程结束时间
	public String scheduleJoinUserName;	//日程参与人
	public String scheduleStartDate;	//日程开始时间
	public String scheduleTypeName;	//日程类型
	public int state;	//状态 已阅或者未阅
	public String relationId;// 关联ID，指向消息所描述信息的ID
	/**
	 * relationType is an int here, while RemindBean keeps it as a String.
	 */
	public int relationType;
	public String createTime; //创建时间
	public String workreportContent;	//工作内容
	public String workreportCreateUserName;	//工作报告创建者
	public String workreportMarkContent;	//批注内容
	public String workreportMarkUserName;//批注人
	public int workreportMark;	//是否批注
	public int workreportState;	//工作报告所处阶段
	public String workreportTimeStr;	//工作报告时间
	public int workreportType;	//报告类型

	/**
	 * Returns true when both tipsId values are null or equal as strings; the class must match
	 * exactly, so a subclass instance is never equal to a RemindOfficeBean.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RemindOfficeBean other = (RemindOfficeBean) obj;
		if (tipsId == null) {
			if (other.tipsId != null)
				return false;
		} else if (!tipsId.equals(other.tipsId))
			return false;
		return true;
	}

}
