/*
 * Holds one form field's definition and its current value, with its options stored as
 * FormFieldItem objects in list. All accessors are direct, and no method checks that the value
 * fits dataType, inputType, the min and max bounds, or the option ids.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A form field definition with its value, as JsonParser.parseFormFields builds it.
 */
public class FormField implements Serializable {

	private String fieldId;
	private String formDefId;
	private String label;
	private String fieldVal;
	private String format;
	/**
	 * A string, so sorting fields by it as text puts "10" before "2"; parse it for numeric order.
	 */
	private String positionIndex;
	private int dataType;
	private int inputType;
	/**
	 * maxVal and minVal are ints that default to 0, so an unset pair reads min 0 and max 0;
	 * nothing here checks that minVal is not above maxVal.
	 */
	private int maxVal;
	private int minVal;
	/**
	 * An int flag, 0 when unset; this class only stores it and enforces nothing.
	 */
	private int required;
	/**
	 * Starts null and is stored by reference, so later changes to the passed list show up here.
	 */
	private List<FormFieldItem> list;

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
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getFieldVal() {
		return fieldVal;
	}
	public void setFieldVal(String fieldVal) {
		this.fieldVal = fieldVal;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getPositionIndex() {
		return positionIndex;
	}
	public void setPositionIndex(String positionIndex) {
		this.positionIndex = positionIndex;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public int getInputType() {
		return inputType;
	}
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	public int getMaxVal() {
		return maxVal;
	}
	public void setMaxVal(int maxVal) {
		this.maxVal = maxVal;
	}
	public int getMinVal() {
		return minVal;
	}
	public void setMinVal(int minVal) {
		this.minVal = minVal;
	}
	public int getRequired() {
		return required;
	}
	public void setRequired(int required) {
		this.required = required;
	}
	public List<FormFieldItem> getList() {
		return list;
	}
	public void setList(List<FormFieldItem> list) {
		this.list = list;
	}
}
