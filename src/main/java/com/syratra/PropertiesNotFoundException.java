/*
 * Unchecked exception that carries the tag and attribute name of a failed lookup, so callers can
 * catch it without a throws clause and read which pair was missing.
 */
package com.syratra;

/**
 * 异常：属性未找到
 */
public class PropertiesNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private String tag;
	private String attributeName;

	public PropertiesNotFoundException(String tag, String attributeName) {
		super("属性不存在：对象=" + tag + ", 属性=" + attributeName);
		this.tag = tag;
		this.attributeName = attributeName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getTag() {
		return tag;
	}
}
