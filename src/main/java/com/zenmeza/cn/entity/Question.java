/*
 * Holds a questionnaire listing whose fields have only getters, except skimState, the only field a
 * caller can change here.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

/**
 * 调查问卷 (a questionnaire) as listed by the server; skimState "0" means not yet opened.
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private String surveyId;
	private String surveyName;
	private String createrName;
	private String endTime;
	private String memo;
	/**
	 * Both counts are strings, so a progress figure such as 3 of 10 surveyed needs both values
	 * parsed before use.
	 */
	private String surveyUserNum;
	private String surveiedUserNum;
	private String skimState;

	public String getSurveyId() {
		return surveyId;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public String getCreaterName() {
		return createrName;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getMemo() {
		return memo;
	}

	public String getSurveyUserNum() {
		return surveyUserNum;
	}

	public String getSurveiedUserNum() {
		return surveiedUserNum;
	}

	public String getSkimState() {
		return skimState;
	}

	public void setSkimState(String skimState) {
		this.skimState = skimState;
	}
}

