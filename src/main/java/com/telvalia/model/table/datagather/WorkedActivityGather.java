/*
 * Returns the activities already worked on by the user in session attribute lu, sorted newest
 * first by send time. getDatas queries ActivityManager by the processes attribute, or across all
 * processes when it is empty. When timefilter is curmonth, the rows pass through filter, and the
 * result is then sorted in place with comparaProcess.
 */
package com.telvalia.model.table.datagather;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class WorkedActivityGather implements TableDatasGather {
	@Override
	public List getDatas(HttpServletRequest request, HTMLBasicComponent component, Element tdElement){
		List result = new LinkedList();
		User loginUser = (User)request.getSession().getAttribute("lu");
		if(loginUser == null){
			System.out.println("WorkedActivityGather user is null");
			return result;
		}
		String names = component.getElement().getAttribute("processes");
		if(names != null && !names.equals(""))
			result = ActivityManager.getWorkeditemByProcesses(loginUser,names);
		else
			result = ActivityManager.getWorkedItem(loginUser);
		//根据页面调整result
		if(component.getElement().hasAttribute("timefilter") && component.getElement().getAttribute("timefilter").equals("curmonth")){
			result =  filter(result);
		}
		Collections.sort(result,new Comparator(){
			public int compare(Object arg0, Object arg1){
				return comparaProcess(arg0,arg1);
			}
		});
		return result;
	}
	private List filter(List list){
		List result = new LinkedList();
		// cm is compared as a number with the first eight characters of each finish time, so both
		// must share the same digit layout.
		String cm = BSCalendar.nowMonth().toString("yyyymm") + "01";//本月第一天
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			Object[] objs = (Object[])iter.next();
			ActivityInstance act = (ActivityInstance)objs[0];
			// Rows without a finish time are dropped, and kept rows stay as the original Object[]
			// arrays.
			String finishTime = act.getFinishTime();
			if(finishTime != null && (Double.parseDouble(act.getFinishTime().substring(0, 8)) >= Double.parseDouble(cm))){//按日期部分的数值比较
				result.add(objs);
			}
		}
		return result;
	}
	/**
	 * Sorts by send time, not by the finish time used in filter, with larger numeric values first,
	 * the same ordering as in WorkActivitiesGather.
	 */
	private int comparaProcess(Object obj1, Object obj2){
		ActivityInstance pro1 = null, pro2 = null;
		if(obj1 instanceof Object[] && obj2 instanceof Object[]){
			Object[] objs1 = (Object[])obj1;
			pro1 = (ActivityInstance)objs1[0];
			Object[] objs2 = (Object[])obj2;
			pro2 = (ActivityInstance)objs2[0];
		}else if(obj1 instanceof ActivityInstance && obj2 instanceof ActivityInstance){
			pro1 = (ActivityInstance)obj1;
			pro2 = (ActivityInstance)obj2;
		}
		String time1 = pro1.getSendTime();
		String time2 = pro2.getSendTime();
		double result = Double.parseDouble(time2) - Double.parseDouble(time1);
		if(result < 0){
			return -1;
		}else if(result > 0){
			return 1;
		}else{
			return 0;
		}
	}
}
