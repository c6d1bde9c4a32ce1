package com.zenmeza.cn.interfaces;

/**
 * Receives the chance count and contact-count statistics, with every value, including title and
 * data, passed as a string for the implementer to parse.
 */
public interface ChanceChartTitleJsInterface {
	/**
	 * 
	* @Title: chanceNumStatic 
	* @Description: 机会数量统计
	* @param @param chanceNum
	* @return void    返回类型 
	* @throws
	 */
	public void chanceNumStatic(String chanceNum,String chanceSumMoney,String chanceType,String title,String data);
	
	/**
	 * 
	* @Title: chanceRecordNumStatic 
	* @Description: 联系次数统计
	* @param @param rescordTimes
	* @param @param rescordTimesSumMoney
	* @param @param chanceType
	* @param @param title
	* @return void    返回类型 
	* @throws
	 */
	public void chanceRecordNumStatic(String rescordTimes,String rescordTimesSumMoney,String chanceType,String title,String data);

}
