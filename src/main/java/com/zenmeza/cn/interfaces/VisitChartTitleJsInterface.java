/*
 * Declares one callback receiving chart id, title, data and color strings.
 */
package com.zenmeza.cn.interfaces;

public interface VisitChartTitleJsInterface {

	public void visitStatic(String chartId,String title,String data,String color);
}
