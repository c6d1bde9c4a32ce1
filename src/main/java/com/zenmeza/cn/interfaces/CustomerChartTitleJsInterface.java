package com.zenmeza.cn.interfaces;

/**
 * Customer count results and x-axis drill-down clicks, all passed as strings.
 */
public interface CustomerChartTitleJsInterface {
	/**
	 * 
	* @Title: custNumList 
	* @Description: TODO(客户数量统计 )
	* @param @param custNum
	* @return void    返回类型 
	* @throws
	 */
	public void custNumList(String custNum,String custType,String title,String data);
	
	
	/**
	 * <B>方法名称：</B>客户图表x轴下钻<BR>
	 */
	public void clickOnAndroid(String time,String backtime,String custType,String custSource);
	
}
