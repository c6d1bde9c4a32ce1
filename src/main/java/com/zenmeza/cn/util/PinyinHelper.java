package com.zenmeza.cn.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 汉字转换为汉语拼音
 */
public class PinyinHelper {
	
	/**
	 * inStr must not be null; it is trimmed first, so leading and trailing spaces are dropped.
	 */
	public static String toPinyin(String inStr){		
		b.a.a.a.b_2 defaultFormat = new b.a.a.a.b_2();//获取默认的拼音转换类//
		defaultFormat.a(b.a.a.a.a_2.b);
		defaultFormat.a(b.a.a.a.c_2.b);
		defaultFormat.a(b.a.a.a.d.b);
		char[] chars = inStr.trim().toCharArray();
		String outStr = "";
		try {
			for(int i=0;i<chars.length;i++){
				//只是判断是不是中文，如果是其他字符就直接连接上去//
				if(Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")){
					String[] res = b.a.a.e.a(chars[i], defaultFormat);
					// Only the first entry is used, so a character with several readings always
					// takes the first.
					outStr += res[0];
				}else{
					outStr += Character.toString(chars[i]);
				}
			}
		} catch (b.a.a.a.a.a_2 e) {
			// The text converted before the failure is still returned.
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
		if(str != null && !"".equals(str)){
			String pinyinStr = PinyinHelper.toPinyin(str);			
			firstChar = pinyinStr.substring(0, 1).charAt(0);
			// Subtracting 32 turns ASCII lowercase into uppercase: 'm' (109) → 'M' (77).
			if(firstChar >= 'a'){
				firstChar = (char)(firstChar-32);	 	  				
			}
			 
			Pattern p=Pattern.compile("[a-zA-Z]");
			Matcher m=p.matcher(""+firstChar);
			boolean s=m.matches();			
			// Result is one uppercase A–Z letter, or "#" for null, empty, or a first character
			// that is not a Latin letter.
			if(s){
				charName = "" +firstChar;
			}else{
				charName = "#";
			}
		}else{
			charName = "#";
		}
		System.out.println("--charName==="+charName);
		return charName+"";
	}

}
