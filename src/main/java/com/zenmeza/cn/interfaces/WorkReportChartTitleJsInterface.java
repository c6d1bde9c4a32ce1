package com.zenmeza.cn.interfaces;

/**
 * The day, week and month callbacks each take four strings plus an int number, while the
 * not-submitted callback takes only four pie chart strings. Every text value arrives as a plain
 * string for the implementer to interpret.
 */
public interface WorkReportChartTitleJsInterface {
	/**
	 * 
	* @Title: summitWorkreportStatic 
	* @Description: 工作报告日提交
	* @return void    返回类型 
	* @throws
	 */
	public void summitWorkreportStatic(String today,String tomorrow,String clientManage,String workReport,int number);
	
	/**
	 * 
	* @Title: weekWorkreport 
	* @Description: 周
	* @param @param weekPlan
	* @param @param oldWeekPlanCompare
	* @param @param weekPlanCompleteCompare
	* @param @param monthPlan
	* @return void    返回类型 
	* @throws
	 */
	public void weekWorkreport(String weekPlan,String oldWeekPlanCompare,String weekPlanCompleteCompare,String monthPlan,int number);
	
	/**
	 * 
	* @Title: monthWorkreport 
	* @Description: 月
	* @param @param monthPlan
	* @param @param lastMonthPlanCompare
	* @param @param lastMonthPlanCompleteCompare
	* @param @param nextMonthPlan
	* @return void    返回类型 
	* @throws
	 */
	public void monthWorkreport(String monthPlan,String lastMonthPlanCompare,String lastMonthPlanCompleteCompare,String nextMonthPlan,int number);
	
	/**
	 * 
	* @Title: noSummitWorkreportStatic 
	* @Description: 未提交
	* @param @param pieChartOne
	* @param @param pieChartTwo
	* @param @param pieChartThree
	* @param @param pieChartFour
	* @return void    返回类型 
	* @throws
	 */
	public void noSummitWorkreportStatic(String pieChartOne,String pieChartTwo,String pieChartThree,String pieChartFour);
}
