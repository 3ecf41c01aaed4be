package com.telvalia.component.format;

import org.w3c.dom.Element;

/**
 * All implementations run in a chain, so one that does not apply must return value unchanged.
 */
public interface Formatter {

	/**
	 * 对字符串进行格式化
	 * 
	 * @param value
	 *            需要被格式化的字符串
	 * @param config
	 *            格式化的配置
	 */
	public String format(String value, Element config);
}
