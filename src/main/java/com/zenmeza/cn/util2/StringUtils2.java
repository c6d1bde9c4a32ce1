/*
 * Static string helpers that strip whitespace, make random UUID strings with or without dashes,
 * and estimate display width.
 */
package com.zenmeza.cn.util2;

import android.text.TextUtils;

import java.util.UUID;

public class StringUtils2 {

	public static String removeWhitespace(String str) {
		if (str == null)
			return null;
		StringBuilder s = new StringBuilder();
		s.append(str);
		// Walks backwards so deleteCharAt never shifts positions still to visit.
		for (int i = s.length() - 1; i >= 0; i--)
			if (' ' == s.charAt(i) || '\n' == s.charAt(i)
					|| '\t' == s.charAt(i) || '\r' == s.charAt(i))
				s.deleteCharAt(i);

		return s.toString();
	}

	public static String generateUuidNoDashes() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString().replaceAll("-", "");
	}

	public static String generateUuid() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	public static int getDisplayWidth(String content) {
		int length = 0;
		if (!TextUtils.isEmpty(content)) {
			for (int i = 0; i < content.length(); i++) {
				char c = content.charAt(i);
				// Chars 127 and above and char 0 count as 2, all others as 1; for example "ab中"
				// gives 1+1+2 = 4.
				if (c <= 0 || c >= 127) {
					length += 2;
				} else {
					length++;
				}
			}
		}
		return length;
	}

}
