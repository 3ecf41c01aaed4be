/*
 * Returns the row count of the component's table model as a decimal string under the element's
 * name. The model must be an HTMLTableModel or the cast fails.
 */
package com.telvalia.entity.propertygather;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class TableRowsCountGather implements PropertyGather
{
	// 获得表组件行数
	public Map gather(HttpServletRequest request, Element element, HTMLBasicComponent component, Hashtable attrs)
	{
		Map result = new HashMap();
		HTMLTableModel mod = (HTMLTableModel) component.getModel();
		int rows = mod.getRowCount();
		result.put(element.getAttribute("name"), Integer.toString(rows));
		return result;
	}

}
