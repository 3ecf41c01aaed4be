/*
 * Condition that replaces brace placeholders in the element's sql attribute with the entity's
 * attribute values, then evaluates the result as a logical expression against those attributes.
 */
package com.telvalia.model;

import com.telvalia.util.ExpressionHelper;
import com.telvalia.util.StringHelper;
import com.syratra.Entity;

import org.w3c.dom.Element;

/**
 * 基本条件
 * 
 * 
 */
public class BasicCondition implements Condition {
	/**
	 * 判断条件是否成立
	 * 
	 * 
	 */
	public boolean isTrue(Entity f, Element e) {
		String cond = e.getAttribute("sql");
		// 替换大括号的内容
		cond = StringHelper.replaceStr(f.getAttributes(), cond);
		return ExpressionHelper.getLogicValue(null,f.getAttributes(), cond);
	}
}
