/*
 * Formats numeric strings when config has a number attribute, using optional maxdigit and mindigit
 * fraction limits and no grouping; empty or unparseable values come back unchanged.
 */
package com.telvalia.component.format;

import java.text.NumberFormat;

import org.w3c.dom.Element;

/**
 * 数字格式化器。表示数字
 */
public class NumberFormatter implements Formatter {

	public String format(String value, Element config) {
		if (!config.hasAttribute("number"))
			return value;

		if (value != null && !value.equals("")) {
			try {
				double d = Double.parseDouble(value);
				String max = config.getAttribute("maxdigit");
				String min = config.getAttribute("mindigit");
				// A non-integer maxdigit or mindigit also throws NumberFormatException inside
				// toString, so that case too returns the value unchanged.
				return toString(d, max, min);
			} catch (NumberFormatException e) {
				return value;
			}
		} else
			return value;
	}

	private static String toString(double d, String max, String min) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		if (max != null && !max.equals("")) {
			int n = Integer.parseInt(max);
			nf.setMaximumFractionDigits(n);
		}
		if (min != null && !min.equals("")) {
			int n = Integer.parseInt(min);
			nf.setMinimumFractionDigits(n);
		}

		return nf.format(d);
	}

}
