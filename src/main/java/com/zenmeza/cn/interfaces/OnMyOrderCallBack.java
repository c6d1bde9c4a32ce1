/*
 * Declares one callback receiving a begin and end selection string.
 */
package com.zenmeza.cn.interfaces;

public interface OnMyOrderCallBack {

	public void onArticleSelected(String selectBegin, String selectEnd);
}
