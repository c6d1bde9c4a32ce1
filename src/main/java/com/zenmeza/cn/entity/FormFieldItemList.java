/*
 * Has the same four values as FormFieldItem, but fieldId and formDefId are ints. An unset one
 * reads 0, and copying from FormFieldItem needs parsing, which throws on null or non-numeric text.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * One option of a FormField2.
 */
public class FormFieldItemList implements Serializable {

	private int fieldId;
	private int formDefId;
	private String itemId;
	private String itemLabel;

	public int getFieldId() {
		return fieldId;
	}
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
	public int getFormDefId() {
		return formDefId;
	}
	public void setFormDefId(int formDefId) {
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
