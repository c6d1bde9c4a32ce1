/*
 * Wrapper holding a list of QuestionDetail entries as one message object.
 */
package com.zenmeza.cn.entity;

import java.util.ArrayList;

public class QuestionDetailMessage {
	private ArrayList<QuestionDetail> list;

	public ArrayList<QuestionDetail> getList() {
		return list;
	}

	public void setList(ArrayList<QuestionDetail> list) {
		this.list = list;
	}
	
}
