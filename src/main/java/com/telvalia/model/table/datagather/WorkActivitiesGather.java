/*
 * Returns the logged-in user's pending workflow items, newest first. getDatas chooses an
 * ActivityManager query from the processes, activitydef and diversiontype attributes of the
 * component's element. It then sorts the returned list in place with comparaProcess.
 */
package com.telvalia.model.table.datagather;

import com.telvalia.util.StringHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class WorkActivitiesGather implements TableDatasGather {
	@Override
	public List getDatas(HttpServletRequest request, HTMLBasicComponent component, Element tdElement){
		List result = new LinkedList();
		User loginUser = (User)request.getSession().getAttribute("loginUser");
		// Without a loginUser in the session, an empty list is returned and nothing is sorted.
		if(loginUser == null){
			System.out.println("WorkActivitiesGather user is null");
			return result;
		}
		String names = component.getElement().getAttribute("processes");
		String activitydef = component.getElement().getAttribute("activitydef");
		String diversionType = component.getElement().getAttribute("diversiontype");
		// A diversion type takes precedence over process names, and activitydef is consulted only
		// when process names are given and no diversion type is set.
		if((names == null || names.equals("")) && StringHelper.isNull(diversionType)){//没有配置流程和分流类型
			result = ActivityManager.getWorkitemOfUser(loginUser);
		}else{
			if(diversionType != null && !diversionType.equals("")){
				result = ActivityManager.getWorkListByDiversion(loginUser,names,diversionType);
			}
			else if(!names.equals("") && activitydef.equals("")){
				result = ActivityManager.getWorkitem(loginUser,names);
			}else if(!names.equals("") && !activitydef.equals("")){
				result = ActivityManager.getWorkitem(loginUser,names, activitydef);
			}
		}
		Collections.sort(result,new Comparator(){
			public int compare(Object arg0, Object arg1){
				return comparaProcess(arg0,arg1);
			}
		});
		return result;
	}
	/**
	 * Orders rows by send time, latest first. For send times "5" and "9", 9 - 5 = 4, so the method
	 * returns 1 and the first argument sorts after the second. Rows may be Object[] with the
	 * activity in slot 0 or bare ActivityInstance values, and send times must parse as numbers.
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
