/*
 * Turns text into a list of tokens. pinyin4j is asked for each character's readings, and its
 * answer decides whether the character becomes a pinyin token, starts a run of ASCII letters and
 * digits, or stands alone. Whitespace only separates tokens and never becomes one. One shared
 * instance holds the output format, which the private constructor sets once, so every call formats
 * readings the same way.
 */
package com.zenmeza.cn.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/**
 * Splits a text into tokens: each Chinese character becomes a PINYIN token holding its first
 * reading, a run of Latin letters or digits one LATIN token, anything else an UNKNOWN token.
 */
public class PinyinTokenizer {

	private static final PinyinTokenizer INSTANCE = new PinyinTokenizer();

	public static class PinyinToken {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** The original text of the token. */
		public String source;
		/** The pinyin of a PINYIN token; the source text otherwise. */
		public String pinyin;

		PinyinToken(int type, String source, String pinyin) {
			this.type = type;
			this.source = source;
			this.pinyin = pinyin;
		}
	}

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinyinTokenizer() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Readings come back in lower case, without tone marks or tone numbers, and with ü written
		// as v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static PinyinTokenizer getInstance() {
		return INSTANCE;
	}

	public ArrayList<PinyinToken> tokenize(String text) {
		ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
		if (text == null) {
			return tokens;
		}
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			String[] readings = null;
			try {
				// pinyin4j returns null for characters that are not Chinese, and an exception only
				// loses the reading, so in both cases the character falls through to the branches
				// below.
				readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				// A character with several readings keeps only the first one, so polyphones are
				// not told apart.
				tokens.add(new PinyinToken(PinyinToken.PINYIN, String.valueOf(c), readings[0]));
				i++;
			} else if (c < 128 && Character.isLetterOrDigit(c)) {
				int start = i;
				// The run ends at the first whitespace, non-ASCII or punctuation character:
				// "ab12中" gives LATIN "ab12" and then a PINYIN token.
				while (i < text.length() && text.charAt(i) < 128 && Character.isLetterOrDigit(text.charAt(i))) {
					i++;
				}
				String run = text.substring(start, i);
				tokens.add(new PinyinToken(PinyinToken.LATIN, run, run));
			} else {
				tokens.add(new PinyinToken(PinyinToken.UNKNOWN, String.valueOf(c), String.valueOf(c)));
				i++;
			}
		}
		return tokens;
	}
}
