/*
 * Picks the first non-empty value among the comma-separated keys in the element's ordered
 * attribute and stores it under the element's name. For each key the request parameter is checked
 * before the entity attribute.
 */
package com.telvalia.entity.propertygather;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class OrderedPropertyGather implements PropertyGather
{

	public Map gather(HttpServletRequest request, Element element, HTMLBasicComponent component, Hashtable attrs)
	{
		Map result = new HashMap();

		String order = element.getAttribute("ordered");
		// 采集到的值
		String value = "";
		// Example: with ordered "a,b", an empty parameter a and attrs a = 5, the result is 5, and
		// b is tried only when both sources for a are empty. If no key matches, the map is empty.
		// Keys are not trimmed, so a space after a comma becomes part of the key.
		String[] strings = order.split(",");
		for (int i = 0; i < strings.length; i++)
		{
			String key = strings[i];
			// 1、表单中查找
			value = request.getParameter(key);

			// 2、在传过来的对象（entity）中查找
			if (value == null || value.equals(""))
			{
				value = (String) attrs.get(key);
			}

			// 3、如果值有了就不再找了
			if (value != null && !value.equals(""))
			{
				result.put(element.getAttribute("name"), value);
				break;
			}
		}

		return result;
	}

}
