/*
 * Supplies the replacement value for a component by returning that component's name. The request
 * and element arguments are not read.
 */
package com.telvalia.component.replacer;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 获取当前组件的id值
 * 
 */
public class ComponentIDReplacer implements Replacer
{
	public String getParameter(HttpServletRequest request,
			HTMLBasicComponent component, Element element)
	{
		return component.getName();
	}
}
