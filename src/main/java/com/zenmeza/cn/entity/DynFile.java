/*
 * Records one attachment's name, path and size, linked to its dynamic by dynId, all as strings
 * stored as given.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * A file attached to a dynamic.
 */
public class DynFile implements Serializable {

	private String dynId;
	private String fileName;
	private String filePath;
	/**
	 * The size is text, so arithmetic or formatting on it needs parsing first, and an unset size
	 * is null rather than 0.
	 */
	private String fileSize;

	public String getDynId() {
		return dynId;
	}

	public void setDynId(String dynId) {
		this.dynId = dynId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
