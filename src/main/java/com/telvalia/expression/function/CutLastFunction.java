/*
 * Drops the last n characters of a value, with n parsed from the first parameter.
 */
package com.telvalia.expression.function;

import java.util.List;

/**
 	去掉某一字符串的最后n个字符
 */
public class CutLastFunction implements StringFunction {
	public String invoke(String string, List params) {
		String str = (String) params.get(0);
		int length = Integer.parseInt(str);
		int len = string.length();
		// For "abcdef" with "2": 6 - 2 = 4, so the result is "abcd".
		return string.substring(0, len - length);
	}
}
