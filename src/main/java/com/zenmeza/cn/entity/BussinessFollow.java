package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 商机跟进阶段信息记录
**/
public class BussinessFollow implements Serializable {

	/**
	 * 商机id
	**/
	public int chanceId;

	/**
	 * 商机所处阶段id
	**/
	public int stageId;

	/**
	 * 商机所处阶段完成度
	**/
	public float percentage;

	/**
	 * 跟进记录数
	**/
	public int recordCount;

	/**
	 * 进入阶段时间
	**/
	public String inTime;

	public int done;

	/**
	 * 阶段历史记录id
	**/
	public int historyId;

	/**
	 * 离开阶段时间
	**/
	public String leaveTime;

	/**
	 * 商机所处阶段名称
	**/
	public String chanceStageName;

	/**
	 * userId is an int here but a String in Business, so values need converting between the two.
	 */
	public int userId;

}
