package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 操作记录基本信息
 */
public class Record implements Serializable{
	
	/**
	 * Public fields; state and systipsType read 0 until assigned.
	 */
	public String createTime;//创建时间
	public String custName;//客户名
	public String orderNo;//订单号
	public String orderTitle;//标题，用于显示
	public String receiveUser;//接收人
	public String relationId;//关联ID，指向消息所描述信息的ID
	public String title;//消息标题
	public int state;//状态
	public String tipsId;//消息ID
	public int systipsType;// 消息类别

}
