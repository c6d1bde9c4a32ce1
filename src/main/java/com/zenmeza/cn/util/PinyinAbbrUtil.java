/*
 * Turns a string into one abbreviation character per token, using PinyinTokenizer when the
 * platform collator lists the China locale and returning the input unchanged otherwise or when
 * tokenizing yields nothing.
 */
package com.zenmeza.cn.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 汉字转换为首个字母
 */
public class PinyinAbbrUtil {

	public static String toPinyinAbbr(String inst) {
		if (Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINA)) {
			ArrayList<PinyinTokenizer.PinyinToken> tokens = PinyinTokenizer.getInstance().tokenize(inst);
			if (tokens == null || tokens.size() == 0)
				return inst;
			StringBuffer buffer = new StringBuffer();
			for (PinyinTokenizer.PinyinToken token : tokens) {
				// 类型2表示拼音
				if (token.type == 2) {
					buffer.append(token.pinyin.charAt(0));
				} else {
					// Any token of another type becomes a single '#', so pinyin tokens "zhang"
					// then one other token give "z#".
					buffer.append("#");
				}
			}
			return buffer.toString();
		} else {
			return inst;
		}
	}
}
