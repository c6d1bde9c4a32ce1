package com.zenmeza.cn.interfaces;

/**
 * The signed-in and not-signed-in callbacks take the same four pie chart strings in the same
 * order.
 */
public interface SignJsInterface {

	/**
	 * 
	* @Title: summitAttendSignStatic 
	* @Description: 签到
	* @param @param pieChartOne
	* @param @param pieChartTwo
	* @param @param pieChartThree
	* @return void    返回类型 
	* @throws
	 */
	public void summitAttendSignStatic(String pieChartOne,String pieChartTwo,String pieChartThree,String pieChartFour);
	
	/**
	 * 
	* @Title: noSummitAttendSignStatic 
	* @Description: 未签到
	* @param @param pieChartOne
	* @param @param pieChartTwo
	* @param @param pieChartThree
	* @return void    返回类型 
	* @throws
	 */
	public void noSummitAttendSignStatic(String pieChartOne,String pieChartTwo,String pieChartThree,String pieChartFour);
	
}
