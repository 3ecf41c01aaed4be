/*
 * Compares with String.compareTo, so the order is case-sensitive by UTF-16 code units; "Z" sorts
 * before "a".
 */
package com.syratra.htmlcomponent;

import java.util.Comparator;

/**
 * 按某一列的字符串值比较String[]行
 */
public class StringComparator implements Comparator {
	private int index = 0;

	public StringComparator(int columnIndex) {
		index = columnIndex;
	}

	public int compare(Object o1, Object o2) {
		return ((String[]) o1)[index].compareTo(((String[]) o2)[index]);
	}
}
