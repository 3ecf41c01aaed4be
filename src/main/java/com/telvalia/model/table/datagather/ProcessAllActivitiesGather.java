/*
 * Walks a process instance's activities depth-first from its first activity, along each activity's
 * successors. It returns one Hashtable per kept activity, holding the activity under
 * "ActivityInstance" and the process under "ProcessInstance". The list is a field that getDatas
 * does not clear, so a second call on the same instance appends to it.
 */
package com.telvalia.model.table.datagather;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.InvalidActivityInstanceException;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/*
 * 取出流程的所有活动，连续相同定义的活动只保留最后一个
 */
public class ProcessAllActivitiesGather implements TableDatasGather {
	private List activities = new LinkedList();
	private ProcessInstance pro;
	
	public List getDatas(HttpServletRequest request,
			HTMLBasicComponent component, Element element) {
		String processid=request.getParameter("processid");
		pro=ProcessInstanceManager.getProcess(processid);
		getAllActivities(pro.getFirstActivity());
		
		return activities;
	}

	private void getAllActivities(ActivityInstance activityins){

		Hashtable table=new Hashtable();
		table.put("ActivityInstance",activityins);
		table.put("ProcessInstance",pro);
		activities.add(table);
		Set set = activityins.getBackActivities();
		if(set.size()==0){
			return;
		}
		if(set.size()!=1){
			Iterator iter=set.iterator();
			while(iter.hasNext()){
				ActivityInstance next=(ActivityInstance)iter.next();
					getAllActivities(next);
			}
			return ;
		}
		ActivityInstance next=(ActivityInstance)set.iterator().next();
		boolean equals=false;
		try {
			// When an activity has exactly one successor with the same definition, its entry is
			// removed, so a run keeps only its last member: X, X, Y keeps the second X and Y. If
			// getDefine throws, the entry is kept.
			equals = next.getDefine().equals(activityins.getDefine());
		} catch (InvalidActivityInstanceException e) {
		}
		if(equals){
			activities.remove(table);
		}
		getAllActivities(next);
	}
}
