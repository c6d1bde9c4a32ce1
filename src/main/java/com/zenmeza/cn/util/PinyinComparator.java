/*
 * Orders strings by their pinyin spelling, first replacing any string whose first letter is not A
 * to Z with "#" so all such strings compare equal and group together.
 */
package com.zenmeza.cn.util;

import java.util.Comparator;

/**
 * 比较两个字符串的拼音
 */
public class PinyinComparator implements Comparator{

	@Override
	public int compare(Object o1, Object o2) {		
		  String s1 = "#".equals(PinyinHelper.getFirstLetter((String) o1))?"#":(String)o1;
 	      String s2 = "#".equals(PinyinHelper.getFirstLetter((String) o2))?"#":(String)o2;      	      
 	      // Plain String.compareTo, so "#" (code 35) sorts before any letter.
 	      int flag = PinyinHelper.toPinyin(s1).compareTo(PinyinHelper.toPinyin(s2));
 	      
 	      return flag;		
	}
}
