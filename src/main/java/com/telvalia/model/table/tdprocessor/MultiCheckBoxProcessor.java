/*
 * Fills a table cell with one input and one span for each item of a list taken from the row
 * attributes, using the cell's existing children as templates. process clones the cell, empties
 * the original, and calls setChildrenElement for each item. setChildrenElement reads its template
 * from the clone and the row map and component from fields, so process must set them first.
 */
package com.telvalia.model.table.tdprocessor;

import com.telvalia.util.ExpressionHelper;
import com.telvalia.util.StringHelper;
import com.telvalia.util.ThreadLocals;
import com.telvalia.util.WorkflowHelper;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class MultiCheckBoxProcessor implements TdProcessor {
	//单元格节点的副本
	private Element td;
	private HTMLBasicComponent component;
	private Map map = new HashMap();

	public void process(Element element, Map attributes, HTMLBasicComponent component) {
		this.component = component;
		map = attributes;
		// Cloning before removeChilds keeps the template children available while the live cell is
		// rebuilt.
		td = (Element) element.cloneNode(true);
		ExtendElement.removeChilds(element);

		String field = td.getAttribute("field");
		List list = (List) attributes.get(field);

		if (StringHelper.isNull(field))
			return;

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			// 设置input value
			setChildrenElement(element, "input", "value", obj);
			// 设置标签
			setChildrenElement(element, "span", "field", obj);
		}

	}

	/**
	 * 把子节点中的值给设置了
	 * @param element
	 * @param child
	 * @param field
	 * @param obj
	 */
	private void setChildrenElement(Element element, String child, String field, Object obj) {
		// Only the first child with this tag serves as the template. With an expression, the value
		// comes from the row map and the thread-local login user, so it is the same for every
		// item.
		Element childElement = (Element) td.getElementsByTagName(child).item(0);
		String fieldValue = new String();
		if (childElement.hasAttribute("expression")) {
			User user = (User)ThreadLocals.loginUser.get();
			fieldValue = ExpressionHelper.getExpressionValue(childElement,map, user,component);
		} else {
			// 获取value中字段
			String childField = childElement.getAttribute(field);
			// 字段以点分隔
			List list = StringHelper.getStrings(childField, ".");
			// 获取object属性值
			fieldValue = (String) WorkflowHelper.getObjectAttribute(obj, list);
		}
		Element copyChild = (Element) childElement.cloneNode(true);
		// A template carrying a value attribute receives the value there; otherwise the value
		// replaces its content.
		if (childElement.hasAttribute("value")) {
			copyChild.setAttribute("value", fieldValue);
			element.appendChild(copyChild);
		} else {
			ExtendElement.replaceElementContext(copyChild, fieldValue);
			element.appendChild(copyChild);
		}
	}
}
