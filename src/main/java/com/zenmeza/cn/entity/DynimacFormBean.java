/*
 * Describes one form field through type codes and flags plus its current value, with the
 * selectable options held as a list of the nested ItemFormField class. Both classes are plain
 * Serializable beans with direct accessors. The nested class is static, so options can be created
 * and serialized without an enclosing DynimacFormBean. Order keeps its custom fields as a list of
 * these beans.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A custom (expand) form field: its definition, options and the value entered.
 */
public class DynimacFormBean implements Serializable {

	private int fieldId;
	private String label;
	/**
	 * dataType, inputType and required are ints whose codes are not interpreted in this class; an
	 * unset one reads 0.
	 */
	private int dataType;
	private int inputType;
	private String format;
	private int required;
	/**
	 * fieldVal and fieldNameVal are separate strings; setting one never updates the other.
	 */
	private String fieldVal;
	private String fieldNameVal;
	/**
	 * Null until set, and stored by reference, so a field without options may give null rather
	 * than an empty list.
	 */
	private List<ItemFormField> formFieldItemList;

	public int getFieldId() {
		return fieldId;
	}
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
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
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public int getRequired() {
		return required;
	}
	public void setRequired(int required) {
		this.required = required;
	}
	public String getFieldVal() {
		return fieldVal;
	}
	public void setFieldVal(String fieldVal) {
		this.fieldVal = fieldVal;
	}
	public String getFieldNameVal() {
		return fieldNameVal;
	}
	public void setFieldNameVal(String fieldNameVal) {
		this.fieldNameVal = fieldNameVal;
	}
	public List<ItemFormField> getFormFieldItemList() {
		return formFieldItemList;
	}
	public void setFormFieldItemList(List<ItemFormField> formFieldItemList) {
		this.formFieldItemList = formFieldItemList;
	}

	/**
	 * One option of a select or multi-select field.
	 */
	public static class ItemFormField implements Serializable {

		/**
		 * itemId is an int here but a String in FormFieldItem and FormFieldItemList, so copying
		 * options between them needs conversion.
		 */
		private int itemId;
		private String itemLabel;

		public int getItemId() {
			return itemId;
		}
		public void setItemId(int itemId) {
			this.itemId = itemId;
		}
		public String getItemLabel() {
			return itemLabel;
		}
		public void setItemLabel(String itemLabel) {
			this.itemLabel = itemLabel;
		}
	}

}
