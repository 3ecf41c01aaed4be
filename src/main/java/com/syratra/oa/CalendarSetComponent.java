/*
 * Pre-fills an input with the current date. init formats now with the element's format attribute
 * and writes the result to the value attribute; service adds nothing to the base behaviour.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * Title:        日期输入选择提交组件
 */

public class CalendarSetComponent extends HTMLBasicComponent {
	public CalendarSetComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		String format = element.getAttribute("format");
		BSCalendar now = BSCalendar.now();
		String today = now.toString(format);
		element.setAttribute("value", today);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
	}
}
