/*
 * Declares one callback taking four strings, one per pie chart argument.
 */
package com.zenmeza.cn.interfaces;

public interface OrderTypeChartTitleJsInterface {
	
	public void orderStatic(String pieChartOne,String pieChartTwo,String pieChartThree,String pieChartFour);

}
