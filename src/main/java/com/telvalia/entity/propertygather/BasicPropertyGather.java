/*
 * Copies into the result each entity attribute named by a gather element under the page element,
 * leaving out names that have no value in attrs.
 */
package com.telvalia.entity.propertygather;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 收集表单中需锁定的属性值。只锁定值，不锁定类型。
 * 
 */
public class BasicPropertyGather implements PropertyGather {
	public Map gather(HttpServletRequest request, Element pageElem,
			HTMLBasicComponent component, Hashtable attrs) {

		Map result = new HashMap();
		// gather元素
		List list = ExtendElement.findElements(pageElem, "gather", "gather");

		// 遍历gather元素
		Element elem;
		String name, value;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			elem = (Element) iter.next();
			name = elem.getAttribute("name");

			// attrs must be non-null, because it is read directly. A name that is absent from
			// attrs is left out of the result rather than mapped to anything.
			value = (String) attrs.get(name);

			if (value != null) {
				result.put(name, value);
			}
		}
		return result;
	}

}
