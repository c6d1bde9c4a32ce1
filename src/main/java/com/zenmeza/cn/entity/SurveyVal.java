/*
 * Serializable answer to one survey question for one user, keyed by surveyId, surveyQaId and
 * userId.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class SurveyVal implements Serializable{
	
	private String optVal;
	private String surveyId;
	/**
	 * Options are held as one String, not the ArrayList of SurveyOptList that QuestionDetail uses,
	 * so any splitting or joining of entries happens outside this class.
	 */
	private String surveyOptList;
	private String surveyQaId;
	private String textVal;
	private String userId;
	
	public String getOptVal() {
		return optVal;
	}
	public void setOptVal(String optVal) {
		this.optVal = optVal;
	}
	public String getSurveyId() {
		return surveyId;
	}
	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}
	public String getSurveyOptList() {
		return surveyOptList;
	}
	public void setSurveyOptList(String surveyOptList) {
		this.surveyOptList = surveyOptList;
	}
	public String getSurveyQaId() {
		return surveyQaId;
	}
	public void setSurveyQaId(String surveyQaId) {
		this.surveyQaId = surveyQaId;
	}
	public String getTextVal() {
		return textVal;
	}
	public void setTextVal(String textVal) {
		this.textVal = textVal;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
