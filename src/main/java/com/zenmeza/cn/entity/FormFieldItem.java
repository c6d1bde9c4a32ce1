/*
 * One option record: its id and label, plus the fieldId and formDefId of the field it belongs to,
 * all as strings.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * One option of a FormField.
 */
public class FormFieldItem implements Serializable {

	private String fieldId;
	private String formDefId;
	/**
	 * A String here and in FormFieldItemList, but an int in DynimacFormBean.ItemFormField.
	 */
	private String itemId;
	private String itemLabel;

	public String getFieldId() {
		return fieldId;
	}
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	public String getFormDefId() {
		return formDefId;
	}
	public void setFormDefId(String formDefId) {
		this.formDefId = formDefId;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getItemLabel() {
		return itemLabel;
	}
	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}
}
