/*
 * Gathers 待办事宜 reminders for a user. When WakeFilter enables that type, each pending work item
 * becomes a Wake that carries its type, wake type, title, a new sequence ID, the activity ID as
 * eventid, and the current time as waketime.
 */
package com.syratra.oa;

import com.syratra.SequenceFind;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaitDealWakeGatherContainer  implements WakeGatherContainer{

	public void getWake(List list,User user) throws Exception{
		if(!WakeFilter.shouldWake("待办事宜"))
			return;
		String wakeType = WakeFilter.getWakeType("待办事宜");
		ArrayList ls = ActivityManager.getWorkitemOfUser(user);
		Iterator iter = ls.iterator();
		while(iter.hasNext()){
			// Each entry is an array whose first element is the activity instance.
			Object[] obj = (Object[])iter.next();
			ActivityInstance activity = (ActivityInstance)obj[0];
			String shouldWake=(String)activity.getAttributes().get("f_shouldwake");
			// No reminder is made for activities already marked f_shouldwake=no in any letter
			// case, for those without a process name, or for those of 通知流程.
			if(shouldWake!=null && shouldWake.equalsIgnoreCase("no"))
				continue;
			if(activity.getProcessName()== null)
				continue;
			if(activity.getProcessName().equals("通知流程"))
				continue;
			Wake wake = new Wake();
			wake.getAttribute().put("type","待办事宜");
			wake.getAttribute().put("waketype",wakeType);
			String title = getTitleOfActivity(activity);
			wake.setTitle(title);
			wake.getAttribute().put("id",Integer.toString(SequenceFind.getID()));
			wake.getAttribute().put("eventid",activity.getId());
			wake.getAttribute().put("waketime", Long.toString(System.currentTimeMillis()));					
			list.add(wake);		
		}		
	}
	

	
	private String getTitleOfActivity(ActivityInstance activity){
		String result = activity.getProcess().getTransfer().getSummery()[0];
		// A null summary gives the title Error. A summary equal to the fixed marker is replaced by
		// the initiator's name, then 进行, then the process name with every 流程 removed; for example,
		// 请假流程 yields the initiator's name followed by 进行请假.
		if(result==null){
			result ="Error";
		}else if(result.equals("\ue5e5")){
			String initiator= (String)activity.getProcess().getFirstActivity().getPerson().getAttributes().get("name");
			String processname = activity.getProcess().getDefine().getName();
			if(processname.indexOf("流程")!=-1)
				processname = processname.replaceAll("流程","");
			result = initiator+"进行"+processname;
		}
		return result;
	}


	public String getWakeType() {
		return "待办事宜";
	}

}
