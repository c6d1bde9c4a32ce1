/*
 * Stores one item as string fields with direct accessors. serialVersionUID is fixed at 1L, so
 * serialized instances stay readable after fields are added, with new fields coming back null. A
 * removed field is ignored, while an incompatibly retyped field makes deserialization fail.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 知识库 item: a folder (knowledgeType "0") or a file; color is the saved colour mark, newColor the one being edited.
 */
public class Knowledge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String knowledgeId;
	private String typeId;
	private String typeName;
	private String typeMemo;
	/**
	 * Compared as a string, so a folder check should be written "0".equals(knowledgeType), which
	 * also returns false instead of throwing when the type is null.
	 */
	private String knowledgeType;
	/**
	 * A string, so any numeric test on it needs parsing, and Integer.parseInt throws on null or
	 * empty text.
	 */
	private String childTypeCount;
	private String fileName;
	private String localFileName;
	private String filepath;
	/**
	 * The size is text; formatting or adding sizes needs parsing first.
	 */
	private String filesize;
	private String folderPath;
	private String descr;
	private String label;
	private String userName;
	private String createTime;
	/**
	 * color and newColor are independent fields; setting one never changes the other.
	 */
	private String color;
	private String newColor;

	public String getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setTypeMemo(String typeMemo) {
		this.typeMemo = typeMemo;
	}

	public String getKnowledgeType() {
		return knowledgeType;
	}

	public void setKnowledgeType(String knowledgeType) {
		this.knowledgeType = knowledgeType;
	}

	public String getChildTypeCount() {
		return childTypeCount;
	}

	public void setChildTypeCount(String childTypeCount) {
		this.childTypeCount = childTypeCount;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getNewColor() {
		return newColor;
	}

	public void setNewColor(String newColor) {
		this.newColor = newColor;
	}
}

