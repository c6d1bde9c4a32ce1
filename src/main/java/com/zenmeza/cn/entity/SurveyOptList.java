/*
 * Serializable answer option of a survey question, carrying its own survey and question ids so it
 * can be matched to a QuestionDetail, plus optVal and textVal strings that SurveyVal also holds.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class SurveyOptList implements Serializable{
	
	/**
	 * Defaults to 0 when not set, unlike the String fields, which default to null.
	 */
	private int num;
	private String qaOptId;//题目选项id
	private String qaOptName;//题目选项名
	/**
	 * showIndex is a String, so if entries are ordered by it as text, "10" sorts before "2".
	 */
	private String showIndex;
	private String surveyId;
	private String surveyQaId;
	private String surveyQaName;
	private String optVal;
	private String textVal;
	
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getQaOptId() {
		return qaOptId;
	}
	public void setQaOptId(String qaOptId) {
		this.qaOptId = qaOptId;
	}
	public String getQaOptName() {
		return qaOptName;
	}
	public void setQaOptName(String qaOptName) {
		this.qaOptName = qaOptName;
	}
	public String getShowIndex() {
		return showIndex;
	}
	public void setShowIndex(String showIndex) {
		this.showIndex = showIndex;
	}
	public String getSurveyId() {
		return surveyId;
	}
	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}
	public String getSurveyQaId() {
		return surveyQaId;
	}
	public void setSurveyQaId(String surveyQaId) {
		this.surveyQaId = surveyQaId;
	}
	public String getSurveyQaName() {
		return surveyQaName;
	}
	public void setSurveyQaName(String surveyQaName) {
		this.surveyQaName = surveyQaName;
	}
	public String getOptVal() {
		return optVal;
	}
	public void setOptVal(String optVal) {
		this.optVal = optVal;
	}
	public String getTextVal() {
		return textVal;
	}
	public void setTextVal(String textVal) {
		this.textVal = textVal;
	}
}
