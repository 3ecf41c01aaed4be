/*
 * Keeps process-instance rows whose first activity's send time falls within the startdate and
 * finishdate request parameters. It compares the first eight characters of the send time as a
 * number. With neither parameter given, the list is returned as is, unless the element's default
 * attribute is "curmonth". In that case start becomes the current month string from BSCalendar
 * followed by "01".
 */
package com.telvalia.filter;

import com.telvalia.util.StringHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 根据流程发起时间，来过滤流程实例
 * 
 * 
 */
public class ProcessTimeFilter implements ProcessInstanceFilter {

	/**
	 * 过滤
	 * 
	 * 
	 */
	public List filter(HTMLBasicComponent component, Element elem, List list,
			HttpServletRequest request) {
	
		List result = new LinkedList();
		String start = request.getParameter("startdate");
		String finish = request.getParameter("finishdate");
		String cum = BSCalendar.nowMonth().toString("yyyymm");
		String defaultValue = elem.getAttribute("default");
		if(StringHelper.isNull(start) && StringHelper.isNull(finish)){
			if(StringHelper.isNull(defaultValue))
				return list;
			if(defaultValue.equals("curmonth"))
				start = cum+"01";
			else
				return list;
		}
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Hashtable table = (Hashtable) iter.next();
			ProcessInstance pro = (ProcessInstance) table.get("ProcessInstance");
			// The parameters must be digit strings in the same layout as these eight characters;
			// otherwise parseDouble throws NumberFormatException.
			String time = pro.getFirstActivity().getSendTime().substring(0, 8);
			double startTime = Double.parseDouble(time);
			// Only a start gives an inclusive lower bound and both give an inclusive range. The
			// remaining case has only a finish, which gives an inclusive upper bound.
			if(!StringHelper.isNull(start) && StringHelper.isNull(finish)){
				if(startTime >= Double.parseDouble(start))
					result.add(table);
			}else if(!StringHelper.isNull(start) && !StringHelper.isNull(finish)){
				if(Double.parseDouble(start) <= startTime && startTime <= Double.parseDouble(finish))
					result.add(table);
			}else {
				if(startTime <= Double.parseDouble(finish))
					result.add(table);
			}
		}
		return result;
	}

}
