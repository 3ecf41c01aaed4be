/*
 * Binds date-picker triggers to this component. After the base service runs, every element marked
 * calendar="calendar" has "#parentcomponent#" in its onclick replaced with this component's name.
 * An element without onclick reads as "" and is written back unchanged.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * Title:        日期选择组件测试
 */

public class CalendarTestComponent extends HTMLBasicComponent {
	public CalendarTestComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}

	/**
	 * 处理请求后设置日期选择元素
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		setCalendar();
	}

	protected void updateElement() throws Exception {
		super.updateElement();
	}

	/**
	 * 将日期选择元素onclick中的#parentcomponent#替换为本构件名
	 */
	public void setCalendar() throws Exception {
		LinkedList dealElements = new LinkedList();
		// 日期选择标识符
		dealElements = ExtendElement
				.findElements(element, "calendar", "calendar");
		Element e = null;
		Iterator iElements = dealElements.iterator();
		while (iElements.hasNext()) {
			e = (Element) iElements.next();
			String onclick = e.getAttribute("onclick");
			// The first argument is a regex, and "#" has no special meaning there. The replacement
			// is not literal, though: a "$" or "\" in the component name would be interpreted.
			onclick = onclick.replaceAll("#parentcomponent#", getName());
			e.setAttribute("onclick", onclick);
		}

	}
}
