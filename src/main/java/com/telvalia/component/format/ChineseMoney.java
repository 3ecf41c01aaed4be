/*
 * Rewrites the value with Tools.conventLowerToUpper only when config carries a chinesemoney
 * attribute.
 */
package com.telvalia.component.format;

import com.syratra.Tools;

import org.w3c.dom.Element;

public class ChineseMoney implements Formatter {

	public String format(String value, Element config) {
		// 如果没有标识中文数字，不进行处理
		if (!config.hasAttribute("chinesemoney"))
			return value;

		return Tools.conventLowerToUpper(value);
	}

}
