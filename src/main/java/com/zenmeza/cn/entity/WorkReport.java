/*
 * Carries a work report and its review data, with image, voice, location and custom form fields,
 * as a Serializable bean with public fields. The workType field uses the three static type codes.
 * The nested ReportDate describes one reporting period and compares periods only by their date
 * string.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  工作汇报  
 */
public class WorkReport implements Serializable {

	private static final long serialVersionUID = -6644043739978323420L;

	/**
	 * These codes match workType: 1 is a day report, 2 a week report and 3 a month report.
	 */
	public static int workType_Day = 1;// 日； 1
	public static int workType_Week = 2;//周; 2
	public static int workType_Month = 3;//月;  3

	public long userId;
	public String workId;// 工作汇报Id
	public String imageString;// 工作汇报中图片的id字段
	public String content;// 工作汇报内容
	public int workType;// 工作汇报类型，1-日报；2-周报；3-月报
	public String startTime;// 开始时间
	public String endTime;// 结束时间
	public String createTime;// 创建汇报时间
	public String status;//状态
	public String markTime;// 点评时间
	public String markerName;
	public String marker;//点评人id
	public String markContent; //点评内容
	public String dateStr; //日期
	public String location;//位置 
	public double longitude;// 经度 
	public double latitude;// 纬度
	
	public String minPhoto;
	
	public String voiceSize;// 语音文件大小
	
	public String voicePath;// 语音文件路径
	
	public String voiceDuration;// 语音时长

	public int week;//第几周
	public int mark;//是否点评过
	
	/**
	 * Public lists start out null and are not created here.
	 */
	public ArrayList<String> imgPathList; 
	
	// 汇报人自定义表单字段
	public List<DynimacFormBean> fieldItemJson;
	// 抄送人(表单字段内的)
	public String ccUserIds;
	public String ccDepartIds;
	
	// 自定义的汇报抄送字段信息
	public String ccString;
	public String ccDepartNames;
	public String ccUserNames;

	/**
	 * Describes one selectable report period; isExists is an int flag, not a boolean.
	 */
	public static class ReportDate implements Serializable {
		// 该时间段的汇报是否已存在
		public int isExists;
		public String dateStr;
		public String startTime;
		public String endTime;

		// 按日期字符串判断是否相等
		@Override
		public boolean equals(Object o) {
			// The same instance is always equal, even when dateStr is null.
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			ReportDate reportDate = (ReportDate) o;
			// Only dateStr is compared. Two periods with the same dateStr but different start
			// times are still equal, and if either dateStr is null the result is false.
			if ((reportDate.dateStr != null) && dateStr != null)
				return dateStr.equals(reportDate.dateStr);
			return false;
		}
	}
}
