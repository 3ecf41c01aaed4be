/*
 * Keeps the process entries that are inside a named phase. The request parameter named by the
 * element's "name" attribute gives the name of an option element inside the component's element.
 * That option's "start" and "end" attributes bound the phase. Start "结束" keeps finished instances;
 * any other start keeps instances that have that activity. A non-empty end then drops instances
 * that already have the end activity. For example, with start A and end B, an instance with only A
 * is kept, and one with both A and B is dropped.
 */
package com.telvalia.filter;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 流程阶段过滤类
 *
 */
public class ProcessPhasesFilter implements ProcessInstanceFilter {

	public List filter(HTMLBasicComponent component, Element element,
			List list, HttpServletRequest request) {
		List result=new LinkedList();
		// Works on a copy, so every early return still hands back a list separate from the
		// caller's.
		result.addAll(list);
		String name=request.getParameter(element.getAttribute("name"));
		if(name==null||name.equals("")||name.equals("选择")){
			return result;
		}
		List options=ExtendElement.findElements(component.getElement(), "name", name);
		if(options==null||options.isEmpty()){
			// An unknown option is only reported on standard output, and the unfiltered copy is
			// returned.
			System.out.println("页面上元素"+name+"错误");
			return result;
		}
		Element option=(Element)options.get(0);
		String start=option.getAttribute("start");
		if(start.equals("结束")){
			result=filtrateEndProcess(result);
		}
		else{
			result=filtrateFirstActivity(start,result);
		}
		String end=option.getAttribute("end");
		// DOM getAttribute returns an empty string for an absent attribute, so the empty check
		// decides whether end is used.
		if(end!=null&&!end.equals("")){
			result=filtrateSecondActivity(end,result);
		}
		return result;
	}
	/**
	 * 筛选流程，保留所有在属性值为activity的活动上的流程
	 * @param actId 活动名称
	 * @param list 要筛选的流列表
	 * @return List 筛选后的流程列表
	 */
	private List filtrateFirstActivity(String actId,List list){
		List result=new LinkedList();
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			Hashtable table=(Hashtable)iter.next();
			ProcessInstance pro=(ProcessInstance)table.get("ProcessInstance");
			ActivityInstance acts=pro.getActivityByDefId(actId);
			// The activity's state is not checked: reaching the activity at all is enough.
			if(acts!=null){
					result.add(table);
			}
		}
		return result;
	}
	
	/**
	 * 筛选流程，保留所有已经结束的流程，即没有处于开始状态的活动且未被终止的流程
	 * @param list 要筛选的流程列表
	 * @return List 筛选后的流程列表
	 */
	private List filtrateEndProcess(List list){
		List result=new LinkedList();
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			Hashtable table=(Hashtable)iter.next();
			ProcessInstance process=(ProcessInstance)table.get("ProcessInstance");
			// Any activity still in "开始活动" means the instance is not finished.
			List activities=process.getActivityByState("开始活动");
			if(activities!=null&&!activities.isEmpty()){
				continue;
			}
			// Instances with an activity in "终止" are excluded as well, so only regular completions
			// remain.
			List finish=process.getActivityByState("终止");
			if(finish!=null&&!finish.isEmpty()){
				continue;
			}
			result.add(table);
		}
		return result;
	}
	
	/**
	 * 筛选流程，保留所有没有到达属性值为activity的活动上的流程
	 * @param actId 活动Code
	 * @param list 要筛选的流程列表
	 * @return List 筛选后的流程列表
	 */
	private List filtrateSecondActivity(String actId,List list){
		List result=new LinkedList();
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			Hashtable table=(Hashtable)iter.next();
			ProcessInstance pro=(ProcessInstance)table.get("ProcessInstance");
			ActivityInstance acts=pro.getActivityByDefId(actId);
			// The inverse of filtrateFirstActivity: an instance is kept only when it has no
			// activity instance for this definition id.
			if(acts==null){
				result.add(table);
			}
		}
		return result;
	}
}
