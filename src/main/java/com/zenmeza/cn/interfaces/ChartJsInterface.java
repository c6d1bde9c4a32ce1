/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package com.zenmeza.cn.interfaces;

public interface ChartJsInterface {

	public void clickOnAndroid();
	  
}
