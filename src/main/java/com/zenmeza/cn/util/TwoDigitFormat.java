/*
 * Pads an int to at least two digits with DecimalFormat, e.g. 7 gives "07" while 123 stays "123".
 */
package com.zenmeza.cn.util;

import java.text.DecimalFormat;

public class TwoDigitFormat{
	
	/**     
	 * 格式化成两位显示     
	 * @param value     
	 */
	public static String formatTwoDigits(int value){
		DecimalFormat df = new DecimalFormat("00");
		return df.format(value);
	}
}
