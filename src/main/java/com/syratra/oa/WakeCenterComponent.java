/*
 * On each request, gathers the due reminders for the logged-in user and opens a popup when there
 * are any. Each of the user's remindconfig entities names a module in f_functionmodule and a
 * reminder kind in f_reminder. For each module whose kind asks for a page reminder,
 * WakeCenterFactory supplies the due wakes.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WakeCenterComponent extends HTMLBasicComponent {
	/*
	 * 这里是提醒事宜的最后触发点
	 */
	List list = new LinkedList();
	public WakeCenterComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The list field is reused across requests, so it is emptied first.
		list.clear();
		User user = (User)request.getSession().getAttribute("loginUser");
		LinkedList configs = getAllRemindconfigOfUser(user);
		if(configs==null)
			return;
		Iterator iter = configs.iterator();
		while(iter.hasNext()){
			SimpleEntity se =(SimpleEntity) iter.next();
			String type=(String)se.getAttributes().get("f_reminder");
			// Empty kinds, 不提醒 and 短信提醒 are skipped; any other kind counts as a page reminder.
			if(type == null || type.equals("") || type.equals("不提醒") || type.equals("短信提醒"))
				continue;
			String name =(String)se.getAttributes().get("f_functionmodule");
			list.addAll(WakeCenterFactory.getInstance().getWakeByUserAndType(user, name)); 
							
		}
		doPageWake(list);		
	}
	
	private LinkedList getAllRemindconfigOfUser(User user){
		try {
			Hashtable cond = new Hashtable();
			cond.put("entitytype", "remindconfig");
			cond.put("userid", user.getID());
			return EntityManager.getInstance().getObjects(
					"com.syratra.baseadapter.SimpleEntity", cond);
		} catch (Exception ex) {
			// A failed lookup yields null, which makes service return without opening a popup.
			return null;
		}
	}

	
	private void doPageWake(List pagewakeList){
		if(pagewakeList.size() > 0){
			getPage().open("window.open('page.jsp?templatename=提醒显示模板&compid="+getName()+
					"','newpage','status=no,scrollbars=yes,toolbar=no,menubar=no,location=no,top=361,left=514,width=500,height=350')");
		}
	}


}
