/*
 * Condition that always lets the expression run and ignores the attributes, name, element and
 * component.
 */
package com.telvalia.expression.occasion;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Map;

import org.w3c.dom.Element;

/**
 	每次都执行表达式
 */
public class EveryTimeOccasion implements OccasionCondition {

	/**
	 	使表达式每次都被执行
	 */
	public boolean isFit(Map attrs, String name, Element elem,
			HTMLBasicComponent component) {
		return true;
	}

}
