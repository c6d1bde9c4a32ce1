/*
 * Serializable reminder item with public fields; equals and hashCode both rest only on relationId.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class RemindBean implements Serializable {
	public String title ;
	public String createTime;
	public int state;
	public int tipsId;  // 消息ID
	public String relationId;   //关联ID
	public String no;           // no位置显示什么类型 
	public String audittxt;
	public String relationType;
	public int auditType; //1 协议 2 订单 3促销
	public static final int AUDITTYPE_AGREEMENT = 1;   
	public static final int AUDITTYPE_ORDER = 2;
	public static final int AUDITTYPE_CUXIAO = 3;
	public String orderTitle;   //审批提醒
	public String custName;   //客户名称（审批者）
	public int auditState;   // 协议状态 
	public String createUserName;   // 申请人名
	public int auditAuthority;   //审批状态
	/**
	 * Two reminders are equal when their relationId strings match or both are null; title, tipsId
	 * and state are ignored, so a HashSet given reminders with tipsId 5 and 6 but relationId "A"
	 * keeps only the first one added.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		RemindBean other = (RemindBean) o;
		if (relationId == null) {
			if (other.relationId != null)
				return false;
		} else if (!relationId.equals(other.relationId))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return relationId == null ? 0 : relationId.hashCode();
	}
	
	
}
