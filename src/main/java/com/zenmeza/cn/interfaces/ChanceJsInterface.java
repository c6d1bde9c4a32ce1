/*
 * Declares two callbacks, each taking a start and end string.
 */
package com.zenmeza.cn.interfaces;

public interface ChanceJsInterface {

	public void clickOnAndroid(String selectBegin,String selectEnd);
	  
	public void clickOnAndroid1(String startTime,String endTime);
}
