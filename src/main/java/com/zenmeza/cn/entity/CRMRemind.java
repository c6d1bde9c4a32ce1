package com.zenmeza.cn.entity;

import java.io.Serializable;

public class CRMRemind implements Serializable{
	public String tipsId;//ID
	public String remindValue;
	public String remindTxt;
	public  String  date;//日期
	public  String  title;
	public int state;
	public int isOut;
	public String relationId;//关联ID
	public String relationContact;
	public String relationCustName;
	
	
	public String orderNo;  //订购单号
	public String custName; //客户名称
	public String money;  //金额
	public String createUserName; //创建人
	public String orderTitle; //订单主题
	public String auditState; //审核状态
	public String orderState; //订单状态 
	
	public int relationType;
	public String lastRecordTime; //最后跟进时间
	public String lastRecordContent;//最后跟进内容
	
	public String createTime;//创建时间
	public String recordType;//跟进类型
	public String followType;//跟进方式
	public String followTime;  //跟进时间
	
	public String batchNo;
	
	/**
	 * Equality depends only on relationId: reminders with different tipsId, title or date but the
	 * same relationId are equal, and two null relationIds are equal. The getClass check means a
	 * subclass instance never equals a CRMRemind.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		CRMRemind other = (CRMRemind) o;
		if (relationId == null) {
			if (other.relationId != null) {
				return false;
			}
		} else if (!relationId.equals(other.relationId)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		return relationId == null ? 0 : relationId.hashCode();
	}
	
    
}
