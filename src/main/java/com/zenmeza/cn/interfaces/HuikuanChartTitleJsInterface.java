/*
 * Declares one callback receiving chart id, title, data and color strings.
 */
package com.zenmeza.cn.interfaces;

public interface HuikuanChartTitleJsInterface {
	public void proceedsStatic(String chartId,String title,String data,String color); 

}
