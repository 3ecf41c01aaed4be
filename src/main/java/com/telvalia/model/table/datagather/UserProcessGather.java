/*
 * Builds the table rows of workflow processes tied to a user named in the request, narrowed by
 * time conditions from the cell's configuration. getDatas reads the cell's gconfig element to
 * learn which request parameter holds the user, gathers activity rows from ActivityManager, and
 * passes them to filter. filter runs timeFilter once for each gcondition of type time. Each row is
 * an Object[] with an ActivityInstance in slot 0 and its ProcessInstance in slot 1, and the output
 * holds ProcessInstance objects, not rows.
 */
package com.telvalia.model.table.datagather;

import com.telvalia.util.StringHelper;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserProcessGather implements TableDatasGather {
	
	@Override
	public List getDatas(HttpServletRequest request, HTMLBasicComponent component, Element tdElement){
		List result = new LinkedList();
		String process = tdElement.getAttribute("processname");
		// Only the first gconfig child is read, and its userid attribute names the request
		// parameter rather than the user itself.
		Element config = (Element)tdElement.getElementsByTagName("gconfig").item(0);
		String auser = config.getAttribute("userid");
		String userid = request.getParameter(auser);
		List activities = new LinkedList();
		// A missing or empty user parameter returns an empty list without calling the workflow
		// manager.
		if(userid == null || userid.equals(""))
		{
			return result;
		}
		// This fixed option value means no single user is chosen, so every activity is gathered,
		// limited to the named process when processname is set.
		if(userid.equals("选择"))
		{
			if(process != null && !process.equals(""))
				activities.addAll(ActivityManager.getAllActivities(process));
			else
				activities.addAll(ActivityManager.getAllActivities());
			return filter(request, activities, config);
		}
		
		// The parameter is matched by common name, and only the first matching user is used; no
		// match gives an empty list.
		List users = EntityManager.getInstance().getUserFromCname(userid);
		if(users.isEmpty())
			return result;
		User user = (User)users.get(0);
		// Worked items are added before pending items, so the same process can arrive more than
		// once here; timeFilter keeps one copy per condition.
		if(process != null && !process.equals("")){
			activities.addAll(ActivityManager.getWorkeditem(user,process));
			activities.addAll(ActivityManager.getWorkitem(user,process));
		}else{
			activities.addAll(ActivityManager.getWorkedItem(user));
			activities.addAll(ActivityManager.getWorkitemOfUser(user));
		}
		result =  filter(request, activities, config);
		return result;
	}
	
	private List filter(HttpServletRequest request, List list, Element config){
		List result = new LinkedList();
		// Conditions whose type is not time are skipped, so a config with no time condition
		// returns an empty list. Results of several time conditions are appended one after
		// another, so a process can appear once for each condition it matches.
		NodeList nodes = config.getElementsByTagName("gcondition");
		for(int i = 0; i < nodes.getLength(); i++){
			Element cond = (Element)nodes.item(i);
			String type = cond.getAttribute("type");
			if(type != null && type.equals("time")){
				result.addAll(timeFilter(request, list, cond));
			}
		}
		return result;
	}

	private List timeFilter(HttpServletRequest request, List list, Element cond) {
		List result = new LinkedList();
		// start, finish and default hold attribute values that name request parameters; the
		// parameter values are what get compared.
		String start = request.getParameter(cond.getAttribute("start"));
		String finish = request.getParameter(cond.getAttribute("finish"));
		String def = request.getParameter(cond.getAttribute("default"));
		// There are four cases: start only, finish only, neither, and both, and every bound is
		// inclusive.
		if(StringHelper.isNull(start) || StringHelper.isNull(finish)){ 
			if(!StringHelper.isNull(start) && StringHelper.isNull(finish)){//只有开始时间
				Iterator iter = list.iterator();
				while(iter.hasNext()){
					Object[] objs = (Object[])iter.next();
					ActivityInstance act = (ActivityInstance)objs[0];
					// Only the first eight characters of the send time are compared, parsed as a
					// number, so start and finish must be numeric strings in the same eight-digit
					// form. For example, a send time beginning "12345678" passes a start of
					// "12345670" because 12345670 <= 12345678.
					String time = act.getSendTime().substring(0, 8);
					if(time != null && Double.parseDouble(start) <= Double.parseDouble(time)){
						ProcessInstance pro = (ProcessInstance)objs[1];
						if(!result.contains(pro)){
							result.add(pro);
						}
					}
				}
			}else if(StringHelper.isNull(start) && !StringHelper.isNull(finish)){ //只有终止时间
				Iterator iter = list.iterator();
				while(iter.hasNext()){
					Object[] objs = (Object[])iter.next();
					ActivityInstance act = (ActivityInstance)objs[0];
					String time = act.getSendTime().substring(0, 8);
					if(time != null && Double.parseDouble(time) <= Double.parseDouble(finish)){
						ProcessInstance pro = (ProcessInstance)objs[1];
						if(!result.contains(pro)){
							result.add(pro);
						}
					}
				}
				
			}else{//都没有 既没有开始时间又没有结束时间
				Iterator iter = list.iterator();
				while(iter.hasNext()){
					Object[] objs = (Object[])iter.next();
					ActivityInstance act = (ActivityInstance)objs[0];
					String time = act.getSendTime();
					// With no bounds, a row matches when the default parameter occurs anywhere in
					// the full send time; a missing default matches nothing.
					if(time != null && def != null && (time.equals(def) || time.indexOf(def) != -1)){
						ProcessInstance pro = (ProcessInstance)objs[1];
						// contains relies on ProcessInstance equality, so a process is kept once
						// even when several of its activities match.
						if(!result.contains(pro)){
							result.add(pro);
						}
					}
				}
			}
		}else{//既有开始时间又有终止日期
			Iterator iter = list.iterator();
			while(iter.hasNext()){
				Object[] objs = (Object[])iter.next();
				ActivityInstance act = (ActivityInstance)objs[0];
				String time = act.getSendTime().substring(0, 8);
				if(time != null && Double.parseDouble(start) <= Double.parseDouble(time) && (Double.parseDouble(time) <= Double.parseDouble(finish))){
					ProcessInstance pro = (ProcessInstance)objs[1];
					if(!result.contains(pro)){
						result.add(pro);
					}
				}
			}
		}
		return result;
	}

}
