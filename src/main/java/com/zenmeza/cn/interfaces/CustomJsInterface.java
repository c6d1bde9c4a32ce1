/*
 * Declares one callback taking a start time and end time string.
 */
package com.zenmeza.cn.interfaces;

public interface CustomJsInterface {

	public void clickOnAndroid(String startTime,String endTime);
	  
}
