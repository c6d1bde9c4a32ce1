/*
 * Holds one announcement with its content, attachment and read counts. skimState and top are plain
 * strings checked against the public code constants.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 内部公告 (an announcement); skimState and top hold the codes below.
 */
public class Memorandum implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The codes are strings, so compare with SKIMSTATE_0.equals(getSkimState()) rather than ==.
	 * Putting the constant first also returns false instead of throwing when skimState is null.
	 */
	public static final String SKIMSTATE_0 = "0";
	public static final String SKIMSTATE_1 = "1";
	/**
	 * Only this top code has a constant here; any other top value must be compared as a raw
	 * string.
	 */
	public static final String AFFICHE_TOP_0 = "0";

	private String afficheId;
	private String afficheTitle;
	private String afficheContent;
	private String afficheType;
	/**
	 * Display text kept apart from afficheType and never derived from it in this class.
	 */
	private String afficheTypeDisplay;
	private String pubTime;
	private String createrName;
	private String skimState;
	private String top;
	private String fileName;
	private String filePath;
	/**
	 * A boxed Long, unlike the int counts, so a missing size stays null, and unboxing it into a
	 * long throws NullPointerException.
	 */
	private Long fileSize;
	/**
	 * allSkimNum, skimedNum and noSkimedNum are stored separately, and nothing here keeps
	 * skimedNum + noSkimedNum equal to allSkimNum; for example, setting 10, 7 and 2 is accepted.
	 */
	private int allSkimNum;
	private int skimedNum;
	private int noSkimedNum;
	/**
	 * An int that reads 0 until set; its codes are not interpreted in this class.
	 */
	private int viewType;

	public String getAfficheId() {
		return afficheId;
	}

	public void setAfficheId(String afficheId) {
		this.afficheId = afficheId;
	}

	public String getAfficheTitle() {
		return afficheTitle;
	}

	public void setAfficheTitle(String afficheTitle) {
		this.afficheTitle = afficheTitle;
	}

	public String getAfficheContent() {
		return afficheContent;
	}

	public void setAfficheContent(String afficheContent) {
		this.afficheContent = afficheContent;
	}

	public void setAfficheType(String afficheType) {
		this.afficheType = afficheType;
	}

	public String getAfficheTypeDisplay() {
		return afficheTypeDisplay;
	}

	public void setAfficheTypeDisplay(String afficheTypeDisplay) {
		this.afficheTypeDisplay = afficheTypeDisplay;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getSkimState() {
		return skimState;
	}

	public void setSkimState(String skimState) {
		this.skimState = skimState;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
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

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public int getAllSkimNum() {
		return allSkimNum;
	}

	public void setAllSkimNum(int allSkimNum) {
		this.allSkimNum = allSkimNum;
	}

	public int getSkimedNum() {
		return skimedNum;
	}

	public void setSkimedNum(int skimedNum) {
		this.skimedNum = skimedNum;
	}

	public int getNoSkimedNum() {
		return noSkimedNum;
	}

	public void setNoSkimedNum(int noSkimedNum) {
		this.noSkimedNum = noSkimedNum;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}

