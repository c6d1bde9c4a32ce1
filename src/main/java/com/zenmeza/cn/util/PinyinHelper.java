/*
 * Converts Chinese characters to toneless lowercase pinyin with pinyin4j and derives an uppercase
 * index letter from the result. getFirstLetter runs toPinyin on the whole string and keeps only
 * the first character, falling back to "#".
 */
package com.zenmeza.cn.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 汉字转换为汉语拼音
 */
public class PinyinHelper {
	
	public static String toPinyin(String inStr){		
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat defaultFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();//获取默认的拼音转换类//
		defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 becomes "lv".
		defaultFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
		char[] chars = inStr.trim().toCharArray();
		String outStr = "";
		try {
			for(int i=0;i<chars.length;i++){
				//只是判断是不是中文，如果是其他字符就直接连接上去//
				if(Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")){
					String[] res = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
					// For a character with several readings only the first, res[0], is used.
					outStr += res[0];
				}else{
					outStr += Character.toString(chars[i]);
				}
			}
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
        return outStr;       
	}

	/**
	 * 获取首字符首拼音首字母
	 * @param str
	 * @return
	 */
	public static String getFirstLetter(String str) {
		char firstChar;
		String charName = "" ;
		if(str != null && !"".equals(str.trim())){
			String pinyinStr = PinyinHelper.toPinyin(str);			
			// Takes the first character of the converted text, e.g. "张三" becomes "zhangsan" and
			// then 'z'.
			firstChar = pinyinStr.substring(0, 1).charAt(0);
			// Subtracting 32 maps ASCII a to z onto A to Z; any other character at or above 'a' is
			// shifted too, and the pattern below turns those into "#".
			if(firstChar >= 'a'){
				firstChar = (char)(firstChar-32);	 	  				
			}
			 
			Pattern p=Pattern.compile("[a-zA-Z]");
			Matcher m=p.matcher(""+firstChar);
			boolean s=m.matches();			
			if(s){
				charName = "" +firstChar;
			}else{
				charName = "#";
			}
		}else{
			// Null or blank input gets "#".
			charName = "#";
		}
		System.out.println("--charName==="+charName);
		return charName+"";
	}

}
