/*
 * Stand-in for the pinyin4android library's PinyinUtil (com.pinyin4android), which is not served
 * on Maven Central. It hands the work on to the served com.belerweb:pinyin4j.
 */
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	/**
	 * Pinyin of one Chinese character, lower case without tone (the first reading of a
	 * polyphone), or null when the character is not Chinese.
	 */
	public static String toPinyin(Context context, char c) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
