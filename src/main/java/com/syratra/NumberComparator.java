package com.syratra;

import java.util.Comparator;

/**
 * Orders String[] rows by the numeric value of one column. A value that is not
 * a number (such as the column head in row 0) sorts before every number.
 */
public class NumberComparator implements Comparator {

	private int index = 0;

	public NumberComparator(int columnIndex) {
		index = columnIndex;
	}

	public int compare(Object o1, Object o2) {
		Double d1 = toNumber(((String[]) o1)[index]);
		Double d2 = toNumber(((String[]) o2)[index]);
		if (d1 == null) {
			return d2 == null ? 0 : -1;
		}
		if (d2 == null) {
			return 1;
		}
		return d1.compareTo(d2);
	}

	private static Double toNumber(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
