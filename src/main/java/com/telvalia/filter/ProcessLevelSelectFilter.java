/*
 * Ignores every argument and returns null instead of a list.
 */
package com.telvalia.filter;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 流程级数下拉框过滤
 *
 */
public class ProcessLevelSelectFilter implements ProcessInstanceFilter {

	public List filter(HTMLBasicComponent component, Element element,
			List list, HttpServletRequest request) {
		return null;
	}

}
