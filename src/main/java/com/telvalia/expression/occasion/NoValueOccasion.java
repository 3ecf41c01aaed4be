/*
 * Lets an expression assign its result only while the named attribute is missing or blank, so an
 * existing value is kept.
 */
package com.telvalia.expression.occasion;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Map;

import org.w3c.dom.Element;

/**
 	默认属性没有值的时候就赋予结果，针对如实体的创建人属性等等
 */
public class NoValueOccasion implements OccasionCondition {
	public boolean isFit(Map attrs, String name, Element elem,
			HTMLBasicComponent component) {
		String value = (String) attrs.get(name);
		if (value == null || value.trim().equals("")){
			return true;
		}
		return false;
	}
}
