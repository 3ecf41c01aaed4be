/*
 * Gathers the effective processes for every name in the comma-separated processname attribute. It
 * sorts them newest first by the send time of each process's first activity.
 */
package com.telvalia.model.table.datagather;

import com.telvalia.util.StringHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ProcessesGather implements TableDatasGather {

	public List getDatas(HttpServletRequest request,
			HTMLBasicComponent component, Element element) {
		List result = new LinkedList();
		String str = component.getElement().getAttribute("processname");
		List processName = StringHelper.getStrings(str, ",");
		Iterator iter = processName.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			result.addAll(ProcessInstanceManager.getEffectProcessByName(name));
		}
		// 按首个活动的发送时间倒序排序
		Collections.sort(result, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				return comparaProcess(arg0, arg1);
			}
		});
		return result;
	}

	private int comparaProcess(Object obj1, Object obj2) {
		ProcessInstance pro1 = (ProcessInstance) obj1;
		ProcessInstance pro2 = (ProcessInstance) obj2;
		String time1=pro1.getFirstActivity().getSendTime();
		String time2=pro2.getFirstActivity().getSendTime();
		// Send times are parsed as doubles and must be numeric; the larger time sorts first, so
		// times 20 and 10 give the order 20, 10.
		double result = Double.parseDouble(time2) - Double.parseDouble(time1);
		if (result < 0)
			return -1;
		if (result > 0)
			return 1;
		return 0;
	}
}
