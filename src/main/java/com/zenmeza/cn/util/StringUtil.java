/*
 * Null-tolerant string helpers: trimmed emptiness checks, default substitution, splitting, lenient
 * number parsing, a phone number pattern and a sized span builder. isEmpty treats null and
 * whitespace-only text as empty and backs nullToEmpty, nullToDefault and firstFiveChars.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static boolean isEmpty(Object obj) {
        // Uses toString, so any object whose text trims to nothing counts as empty, e.g. "  ".
        return obj == null || "".equals(obj.toString().trim());
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**     
     * @param title
     * @param pos
     * @param context
     * @return     
     */
    public static SpannableString buildSizedSpan(String title, int pos, Context context) {
      //通过sharePreferences获取到dpi的值
		SharedPreferences sp = context.getSharedPreferences("dpi", Context.MODE_PRIVATE);
		// The size depends on the int dpi_type in the "dpi" preferences: 1 gives 25 px, anything
		// else including a missing key gives 18 px. The span runs from pos to the end, so pos must
		// lie between 0 and title.length().
		SpannableString dates = new SpannableString(title);
		if(sp.getInt("dpi_type", 0)==1){
			//设置字体大小最后一个参数Spannable.SPAN_EXCLUSIVE_EXCLUSIVE表示起始位置不包括起始位置也不包括终止位置
			 dates.setSpan(new AbsoluteSizeSpan(25),pos,title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}else{
			 //设置字体大小最后一个参数Spannable.SPAN_EXCLUSIVE_EXCLUSIVE表示起始位置不包括起始位置也不包括终止位置
			 dates.setSpan(new AbsoluteSizeSpan(18),pos,title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
       

        return dates;
    }

    /**     
     * null 值转化为空字符串     
     * @param str
     * @return     
     */
    public static String nullToEmpty(String str) {
        // Whitespace-only input also becomes "", not just null.
        return isEmpty(str) ? "" : str;
    }

    public static String nullToDefault(String str) {
        // Returns the fixed placeholder text instead of an empty string.
        return isEmpty(str) ? "暂无" : str;
    }

    /**     
     * 去掉字符串的最后一个字符     
     * @param line
     * @return     
     */
    public static String removeLastChar(String line) {
        // Example: "a,b," becomes "a,b"; null or "" gives "".
        if (TextUtils.isEmpty(line)) {
            return "";
        } else {
            return line.substring(0, line.length() - 1);
        }
    }

    /**     
     * 根据逗号切割字符串     
     * @param line
     * @return     
     */
    public static String[] splitByComma(String line) {
        if (TextUtils.isEmpty(line)) {
            return new String[0];
        } else {
            // String.split drops trailing empty strings, so "a,b,," gives two elements.
            return line.split(",");
        }
    }

    /**     
     * 根据短横线切割字符串     
     * @param line
     * @return     
     */
    public static String[] splitByDash(String line) {
        if (TextUtils.isEmpty(line)) {
            return new String[0];
        } else {
            // The argument is a regex, but a lone '-' matches itself literally.
            return line.split("-");
        }
    }

    /**     
     *  按照double 处理s     
     * @param s
     * @return
     */
    public static double parseDoubleSafe(String s) {
        double val = 0;
        // The literal text "null" is treated as empty, and any parse failure also yields 0, so 0
        // cannot be told apart from invalid input.
        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
            try {
                val = Double.parseDouble(s);
            } catch (Exception e) {
                val = 0;
            }
        }
        return val;
    }

    public static int parseIntSafe(String s) {
        int val = 0;
        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
            try {
                // Values outside int range throw and give 0, e.g. "3000000000".
                val = Integer.parseInt(s);
            } catch (Exception e) {
                val = 0;
            }
        }
        return val;
    }

    public static float parseFloatSafe(String s) {
        float val = 0;
        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
            try {
                val = Float.parseFloat(s);
            } catch (Exception e) {
                val = 0;
            }
        }
        return val;
    }

    public static long parseLongSafe(String s) {
        long val = 0L;
        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
            try {
                val = Long.parseLong(s);
            } catch (Exception e) {
                val = 0;
            }
        }
        return val;
    }

    /**     
     * 判断是不是手机号     
     * @param phoneNumber
     * @return     
     */
    public static boolean isPhoneNumber(String phoneNumber) {
    	if(TextUtils.isEmpty(phoneNumber)){
    		return false;
    	}
        // Eleven digits starting with 1, e.g. 13800000000 matches; spaces or a +86 prefix do not.
        if (phoneNumber.matches("[1][1234567890]\\d{9}")) {
            return true;
        }
        return false;
    }
    
    public static String firstFiveChars(String str) {
        // Takes the first five characters of the original, untrimmed string.
        return isEmpty(str)?"":str.substring(0,5);
    }

}
