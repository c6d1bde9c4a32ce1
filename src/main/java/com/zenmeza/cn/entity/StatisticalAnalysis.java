/*
 * Serializable analysis entry; isOpen and time are Strings, not boolean or date types.
 */
package com.zenmeza.cn.entity;

import java.io.Serializable;

public class StatisticalAnalysis implements Serializable{

	public String statisticalAnalysisId;
	public String statisticalAnalysisName;
	public String userId;
	public String time;
	public String isOpen;
	
}
