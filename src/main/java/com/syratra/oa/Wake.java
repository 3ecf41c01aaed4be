/*
 * Holds one reminder as a Hashtable of string attributes (type, id, eventid, title, userid,
 * waketime, f_shouldwake) with typed accessors. It can also mark the underlying activity or entity
 * so that it stops reminding.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.Hashtable;
import java.util.LinkedList;

public class Wake {

	Hashtable attribute = new Hashtable();

	public Hashtable getAttribute() {
		return attribute;
	}

	public long getWakeTime() {
		// Falls back to the current time when waketime is absent, empty or not a number.
		long time = System.currentTimeMillis();
		String t = (String) getAttribute().get("waketime");
		if (t != null && !t.equals(""))
			try {
				time = Long.parseLong(t);
			} catch (Exception e) {
				System.out.print("用户提醒时间已经被设为当前系统时间");
			}
		return time;
	}

	public String getWakeType() {
		return (String) getAttribute().get("type");

	}

	public String getUserID() {
		return (String) getAttribute().get("userid");
	}

	public String getID() {
		return (String) getAttribute().get("id");
	}

	public String getEventID() {
		return (String) getAttribute().get("eventid");
	}

	public void setTitle(String title) {
		if (title == null)
			title = " You have a null process ";
		getAttribute().put("title", title);
	}
	public void setUserID(String id) {
		if (id == null)
			id = "";
		getAttribute().put("userid",id);
	}

	public String getTitle() {
		return (String) getAttribute().get("title");
	}

	/**
	 * Marks this wake locally, then marks the activity whose ID equals eventid or, if there is no
	 * such activity, the first SimpleEntity with that id. Any failure is rethrown as an unchecked
	 * exception.
	 */
	public void setNotWake(){		
		try{
			getAttribute().put("f_shouldwake","no");
			ActivityInstance ai = (ActivityInstance) ActivityManager.getObject(getEventID());
			if(ai!=null){
				ai.getAttributes().put("f_shouldwake","no");
				ai.update();
				return;
			}
			{
				LinkedList entityList = EntityManager.getInstance().getObjects(
						"com.syratra.baseadapter.SimpleEntity", "id", getEventID());
				if (entityList.size() > 0) {
					Entity entity = (Entity) entityList.get(0);
					entity.getAttributes().put("f_shouldwake", "no");
					entity.update();
				}
			}		
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}

	public boolean isWake(){
		String iswake=(String)getAttribute().get("f_shouldwake");
		// A missing flag counts as waking; a flag that is present keeps waking only if it is yes,
		// in any letter case.
		if(iswake!=null && !iswake.equalsIgnoreCase("yes"))
			return false;
		return true;
	}
	
	public void setWakeTime(String time){
		int t = 60;
		try {
			t = Integer.parseInt(time);
		} catch (Exception e) {
			System.out.print("用户的提醒设定时间不符合规范");
		}
		// The minutes are added to the current wake time: "30" adds 1,800,000 ms, and a value that
		// cannot be parsed falls back to 60 minutes.
		getAttribute().put("waketime", Long.toString(getWakeTime() + t * 60 * 1000));
	}

}
