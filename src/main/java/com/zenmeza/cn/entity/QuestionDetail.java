/*
 * One survey question together with its answer options, the recorded answer and an int sum, held
 * as serializable properties; QuestionDetailMessage wraps a list of these.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionDetail implements Serializable{

	private String imgPath;
	private String qaType;
	private String showIndex;
	private String surveyId;//调查表id
	private String surveyQaId;
	private String surveyQaName;
	/**
	 * Options shown for this question; each SurveyOptList entry carries its own surveyId and
	 * surveyQaId alongside the ones stored here on the question.
	 */
	private ArrayList<SurveyOptList> surveyOptList;
	/**
	 * Recorded answer for this question; unlike this class, SurveyVal keeps its options as a
	 * single String rather than a list.
	 */
	private SurveyVal surveyVal;
	private int sum;
	
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getQaType() {
		return qaType;
	}
	public void setQaType(String qaType) {
		this.qaType = qaType;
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
	public ArrayList<SurveyOptList> getSurveyOptList() {
		return surveyOptList;
	}
	public void setSurveyOptList(ArrayList<SurveyOptList> surveyOptList) {
		this.surveyOptList = surveyOptList;
	}
	public SurveyVal getSurveyVal() {
		return surveyVal;
	}
	public void setSurveyVal(SurveyVal surveyVal) {
		this.surveyVal = surveyVal;
	}
	public int getSum() {
		return sum;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}
	
}
