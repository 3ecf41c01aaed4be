/*
 * Small helpers for comma lists and int conversion, with blank text read as zero.
 */
package com.syratra.tools;

/**
 * 字符串工具
 */
public class StringTool {

	/**
	 * 逗号分隔的列表中是否有item
	 */
	public static boolean contains(String commaList, String item) {
		if (commaList == null || item == null) {
			return false;
		}
		String[] items = commaList.split(",");
		for (int i = 0; i < items.length; i++) {
			// Both sides are trimmed, so "a, b" contains "b"; an empty item matches an empty
			// entry, as in "a,,b".
			if (items[i].trim().equals(item.trim())) {
				return true;
			}
		}
		return false;
	}

	public static String intToString(int value) {
		return String.valueOf(value);
	}

	/**
	 * 空值当作0
	 */
	public static int stringToInt(String value) {
		if (value == null || value.trim().equals("")) {
			return 0;
		}
		// Text that is not a number throws NumberFormatException.
		return Integer.parseInt(value.trim());
	}
}
