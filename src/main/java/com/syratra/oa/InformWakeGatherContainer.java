/*
 * Collects reminder entries for the notification work items assigned to a user. getWake first asks
 * WakeFilter whether notifications are enabled, then walks the user's work items. It keeps only
 * activities of the 通知流程 process that are not marked to stay silent. For each one it appends a
 * Wake to the caller's list with a title, type, fresh ID, event ID and timestamp.
 */
package com.syratra.oa;

import com.syratra.SequenceFind;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通知唤醒条目收集器
 *
 */
public class InformWakeGatherContainer implements WakeGatherContainer {
	
	public void getWake(List list, User user) throws Exception {
		//检查过滤器
		if(!WakeFilter.shouldWake("通知"))return;
		String wakeType = WakeFilter.getWakeType("通知");
		
		//取用户的工作项列表
		ArrayList ls = ActivityManager.getWorkitemOfUser(user);
		Iterator iter = ls.iterator();
		while(iter.hasNext()){
			Object[] obj = (Object[])iter.next();
			// Each work item is an array whose first element is the activity.
			ActivityInstance activity = (ActivityInstance) obj[0];
			
			//检查流程是否应该被唤醒
			String shouldWake = (String)activity.getAttributes().get("f_shouldwake");
			// A missing f_shouldwake counts as yes, and any other value skips the item, with case
			// ignored.
			if(shouldWake!=null&&!shouldWake.equalsIgnoreCase("yes"))continue;
			
			if(activity.getProcessName()==null)continue;
			if(!activity.getProcessName().equals("通知流程"))continue;
			
			Wake wake = new Wake();
			
			//设置唤醒条目属性
			wake.getAttribute().put("type", "通知");
			String title = getTitleOfActivity(activity);
			wake.setTitle(title);
			wake.getAttribute().put("waketype", wakeType);
			
			// Every entry gets a new ID from SequenceFind, even when the same activity is
			// collected again.
			wake.getAttribute().put("id", Integer.toString(SequenceFind.getID()));
			wake.getAttribute().put("eventid", activity.getId());
			wake.getAttribute().put("waketime", Long.toString(System.currentTimeMillis()));
			list.add(wake);
		}
	}
	public String getWakeType() {
		return "通知";
	}
	
	private String getTitleOfActivity(ActivityInstance activity){
		String result = activity.getProcess().getTransfer().getSummery()[0];
		// A null first summary becomes Error; when the summary equals the marker string compared
		// here, the title is built from the initiator's name and the process name with 流程 removed,
		// so a process named 请假流程 gives <name>进行请假.
		if(result==null)result = "Error";
		else if(result.equals("\ue5e5")){
			String initiator = (String)activity.getProcess().getFirstActivity().getPerson().getAttributes().get("name");
			String processname = activity.getProcess().getDefine().getName();
			if(processname.indexOf("流程")!=-1)processname = processname.replaceAll("流程", "");
			result = initiator+"进行"+processname;
		}
		return result;
	}

}
