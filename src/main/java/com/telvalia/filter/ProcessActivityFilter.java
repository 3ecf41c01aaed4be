/*
 * Filters process entries in two optional stages by the state of workflow activities. Stage one
 * uses the activity "firstid" with the mode "statea": "到了" keeps instances where that activity is
 * in "开始活动", "过了" keeps those where it is in "结束", and "到过" keeps both. Stage two then uses
 * "secondid": "未到" keeps instances that lack that activity, and any other "stateb" also keeps
 * those where it is in "开始活动".
 */
package com.telvalia.filter;

import com.telvalia.util.StringHelper;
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
 *用于流程任务的活动过滤
 *
 */
public class ProcessActivityFilter implements ProcessInstanceFilter {

	public List filter(HTMLBasicComponent component, Element element,
			List list, HttpServletRequest request) {
		List result=new LinkedList();
		// Works on a copy, so the caller's list is never changed.
		result.addAll(list);
		String first=request.getParameter("firstid");
		String second=request.getParameter("secondid");
		String statea=request.getParameter("statea");
		String stateb=request.getParameter("stateb");
		if(!StringHelper.isNull(first)&&!first.equals("选择")){
			// statea is expected whenever firstid is set. An unrecognised mode skips stage one.
			if(statea.equals("到了")){
				result=filtrateFirstActivity(first,"开始活动",result);
			}
			else if(statea.equals("到过")){
				result=filtrateFirstActivity(first,"开始活动",result);
				// At this point list holds the same entries as result did. One activity has one
				// state, so the two subsets never overlap.
				result.addAll(filtrateFirstActivity(first,"结束",list));
			}
			else if(statea.equals("过了")){
				result=filtrateFirstActivity(first,"结束",result);
			}
		}
		if(!StringHelper.isNull(second)&&!second.equals("选择")){
			if(stateb.equals("未到")){
				result=filtrateSecondActivity(second,null,result);
			}
			else{
				result=filtrateSecondActivity(second,"开始活动",result);
			}
		}
		return result;
	}
	
	private List filtrateFirstActivity(String actId,String state,List list){
		List result=new LinkedList();
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			Hashtable table=(Hashtable)iter.next();
			ProcessInstance pro=(ProcessInstance)table.get("ProcessInstance");
			ActivityInstance acts=pro.getActivityByDefId(actId);
			if(acts!=null){
				// state is never null here: the only other caller passes it only when it is
				// non-null.
				if(acts.getState().equals(state)){
					result.add(table);
				}
			}
		}
		return result;
	}

	private List filtrateSecondActivity(String second,String state,List list){
		List result=new LinkedList();
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			Hashtable table=(Hashtable)iter.next();
			ProcessInstance pro=(ProcessInstance)table.get("ProcessInstance");
			ActivityInstance acts=pro.getActivityByDefId(second);
			if(acts==null){
				result.add(table);
			}
		}
		if(state==null){
			return result;
		}
		else{
			// Entries without the activity and entries where it is in the given state are
			// disjoint, so the union has no duplicates.
			result.addAll(filtrateFirstActivity(second,state,list));
			return result;
		}
	}
}
