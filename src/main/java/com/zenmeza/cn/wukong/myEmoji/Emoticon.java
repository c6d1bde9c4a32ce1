/*
 * Holds one emoticon: an int resource id paired with the text it stands for.
 */
package com.zenmeza.cn.wukong.myEmoji;

public class Emoticon {
	private int resId;
	private String text;
	
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
}
