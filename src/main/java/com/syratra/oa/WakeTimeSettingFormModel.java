/*
 * Handles the form opened by the settime action, which sets a new wake time on chosen reminders.
 * init takes the table component's ID from comid and the ID list from wid. When nextwaketime is
 * non-empty, service finds that component's WakeManagerModel, sets the time on each matching Wake
 * of the logged-in user and removes it from the model's list, so the table no longer shows it.
 */
package com.syratra.oa;

import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WakeTimeSettingFormModel implements HTMLFormModel
{
	String result;
	HTMLBasicComponent component;
	String comid;
	public void updateAttributes(Hashtable ht) throws Exception
	{

	}

	public Hashtable getAttributes() throws Exception 
	{
		// The form supplies no initial field values; callers get null.
		return null;
	}

	public Iterator getOptions(String name) throws Exception 
	{
		return null;
	}

	public void init(HttpServletRequest request) throws Exception 
	{	comid = request.getParameter("comid");
			result = request.getParameter("wid");	
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		String time = request.getParameter("nextwaketime");
		if(time!=null && !time.equals(""))
		{
		User user = (User)request.getSession().getAttribute("loginUser");
		// The casts require comid to name an HTMLWithoutHeadTableComponent whose model is a
		// WakeManagerModel; otherwise a ClassCastException is thrown outside the try below.
		List list = ((WakeManagerModel)((HTMLWithoutHeadTableComponent)HTMLBasicComponent.getComponentByID(request,comid)).getModel()).list;
		// An ID with no wake is skipped. Any exception, such as a missing wid, stops the loop with
		// only a printed message. Wakes handled before it keep their new time.
		try
		{
		LinkedList ls = Tools.stringToLinkedList(result);
		Iterator iter = ls.iterator();

		while(iter.hasNext())
		{
			String id = (String)iter.next();
			Wake w = getWakeByUserAndID(user,id);
			if(w==null)
				continue;
			w.setWakeTime(time);
			list.remove(w);
		}	
		}
		catch(Exception e)
		{
			System.out.print("用户没有选择需要更改的提醒");
		}
		}
	}

	public void setComponent(HTMLBasicComponent component)
	{
		this.component = component;
	}
	
	public void updatePageElement(HTMLBasicComponent c) throws Exception 
	{

	}
	
	/**
	 * Same search as in WakeManagerModel: the first of the user's wake centers that holds the ID
	 * supplies the wake.
	 */
	private Wake getWakeByUserAndID(User user , String wakeID)
	{
		Map centers = WakeCenterFactory.getInstance().getAllWakeCenterByUser(user);
		Iterator iterCenter = centers.values().iterator();		
		while( iterCenter.hasNext() )
		{
			WakeCenter wc = (WakeCenter)iterCenter.next();
			if(wc.getWakeByID(wakeID)!=null)
				return wc.getWakeByID(wakeID);
		}		
		return null;
	}
}
