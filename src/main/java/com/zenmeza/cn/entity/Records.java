/*
 * Serializable record of a business action: who made it, which company and business object it
 * belongs to, the form definition used and the filled form field instances.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

public class Records implements Serializable{
	
	private String  businessId;
	private BusinessObject businessObject;
	private String businessType;
	/**
	 * compId is held as a String here but as a long in RecordTypeBean and RolesBean.
	 */
	private String compId;
	private String createTime;
	private String formDefId;
	private List<FormFieldInstList> formFieldInstList;
	private String userId;
	private String userName;
	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public BusinessObject getBusinessObject() {
		return businessObject;
	}
	public void setBusinessObject(BusinessObject businessObject) {
		this.businessObject = businessObject;
	}
	public String getBusinessType() {
		return businessType;
	}
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
	public String getCompId() {
		return compId;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getFormDefId() {
		return formDefId;
	}
	public void setFormDefId(String formDefId) {
		this.formDefId = formDefId;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this record; it
	 * is null until setFormFieldInstList is called.
	 */
	public List<FormFieldInstList> getFormFieldInstList() {
		return formFieldInstList;
	}
	public void setFormFieldInstList(List<FormFieldInstList> formFieldInstList) {
		this.formFieldInstList = formFieldInstList;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
