/*
 * Survey list message: count is kept as a separate String beside the Question list, so it is not
 * derived from the list size.
 */
package com.zenmeza.cn.entity;

import java.util.ArrayList;

/**
 * 调查问卷数据
 */
public class QuestionMessage {
	
	private String count;	
	private ArrayList<Question> surveylist;
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<Question> getSurveylist() {
		return surveylist;
	}
	public void setSurveylist(ArrayList<Question> surveylist) {
		this.surveylist = surveylist;
	}
	
}
