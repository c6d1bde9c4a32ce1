/*
 * Formats doubles as decimals with trailing zeros trimmed, as one-decimal strings and as currency
 * for the default locale; parses strings into currency through StringUtil.parseDoubleSafe; and
 * splits comma-separated text into a list.
 */
package com.zenmeza.cn.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 格式化数值
 */

public class NumberFormatUtils {
	public static String formatTrimmedNumber(double num) {
		String str = new DecimalFormat("0.00").format(num);
		// Works on the two-decimal text: 3.50 gives "3.5", 3.00 gives "3" with the dot removed,
		// and 3.25 is unchanged.
		if (str.contains(".")
				&& str.substring(str.length() - 1, str.length()).equals("0")
				&& str.substring(str.length() - 2, str.length() - 1).equals(
						"0")) {
			str = str.substring(0, str.length() - 3);
		} else if (str.contains(".")
				&& str.substring(str.length() - 1, str.length()).equals("0")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	/**
	 * 保留一位小数
	 */
	public static String formatOneDecimal(double num){
		return new DecimalFormat("0.0").format(num);
	}
	
	 /**
     * 将double类型货币转为本地货币显示
     * @param price-价格
     * @return
     */
    public static String formatCurrency(double price) {
        String numStr = String.valueOf(price);

        String newPrice = "";
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        newPrice = numberFormat.format(price);

        if (!numStr.contains(".")){
        	newPrice=newPrice.substring(0, newPrice.lastIndexOf("."));
        }
        return newPrice;
    }
    
    public static String formatCurrencyFromString(String str){
    	double num = StringUtil.parseDoubleSafe(str);
    	return formatCurrency(num);
    }
    
    public static List<String> splitCommaList(String src){
    	List<String> list;
    	if (!StringUtil.isEmpty((Object) src)){
    		// Arrays.asList returns a fixed-size list, so add or remove throws. split drops
    		// trailing empty items: "a,,b," gives ["a", "", "b"].
    		list = Arrays.asList(src.split("\\,"));
    	}else {
    		// Empty input yields a one-element list holding "" rather than an empty list.
    		list = new ArrayList<String>();
    		list.add("");
    	}
    	return list;
    }
}
