/*
 * Keeps only the entries whose "ProcessInstance" value WorkflowHelper.isBack reports as sent back.
 */
package com.telvalia.filter;

import com.telvalia.util.WorkflowHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 退回流程过滤类
 *
 */
public class DiversionTypeFilter implements ProcessInstanceFilter {

	public List filter(HTMLBasicComponent component, Element element, List list, HttpServletRequest request) {
		List result=new LinkedList();
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			Hashtable table=(Hashtable)iter.next();
			ProcessInstance process=(ProcessInstance)table.get("ProcessInstance");
			// Input order is kept and the passed list is not changed. Each entry must be a
			// Hashtable holding a ProcessInstance.
			if(WorkflowHelper.isBack(process)){
				result.add(table);
			}
		}
		return result;
	}

}
