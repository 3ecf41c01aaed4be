/*
 * Counts the rows of the component's data-show table whose process instance passed through the
 * activity with the element's actid as its definition id. The count is returned as a decimal
 * string under the element's name.
 */
package com.telvalia.entity.propertygather;

import com.telvalia.model.DataShowTableModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ProcessCountOverSomeAct implements PropertyGather
{

	public Map gather(HttpServletRequest request, Element element, HTMLBasicComponent component, Hashtable attrs)
	{
		Map result = new HashMap();
		int count = 0;
		DataShowTableModel model = (DataShowTableModel) component.getModel();
		List list = model.getDatas();
		// An empty or null row list still produces an entry, with the value 0.
		if (list == null || list.isEmpty())
		{
			result.put(element.getAttribute("name"), Integer.toString(count));
			return result;
		}
		
		String actid = element.getAttribute("actid");
		Hashtable table;
		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			table = (Hashtable) iter.next();
			// Each row must hold a non-null ProcessInstance under the ProcessInstance key, since
			// its activities are read directly.
			ProcessInstance pro=(ProcessInstance)table.get("ProcessInstance");
			// 每个流程实例只要经过该活动就计数一次
			for(Iterator iterator=pro.getActivities().iterator();iterator.hasNext();){
				ActivityInstance act=(ActivityInstance)iterator.next();
				String id=act.getDefid();
				if(id.equals(actid)){
count++;
					break;
				}
			}
		}

		result.put(element.getAttribute("name"), Integer.toString(count));

		return result;
	}

}
