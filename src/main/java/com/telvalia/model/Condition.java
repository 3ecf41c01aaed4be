package com.telvalia.model;

import com.syratra.Entity;

import org.w3c.dom.Element;

/**
 * 条件
 * 
 * 
 */
public interface Condition {
	/**
	 * 判断条件是否成立
	 * 
	 * 
	 */
	public boolean isTrue(Entity f, Element e);
}
