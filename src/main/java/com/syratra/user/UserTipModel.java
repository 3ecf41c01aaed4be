/*
 * Handles a reminder-settings form for the logged-in user. When "isshutdown" is present it turns
 * reminders off and saves the user. Otherwise, when "istip" is present and "tiptime" is non-empty,
 * it turns reminders on with an interval given in minutes and stored as that value times 60. The
 * form data methods return empty results.
 */
package com.syratra.user;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserTipModel implements HTMLFormModel
{

	public void init(HttpServletRequest request) throws Exception
	{
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		// Expects a logged-in user in the session; if there is none, a null user fails on first
		// use.
		User user=(User)request.getSession().getAttribute("loginUser");
		String isTip=request.getParameter("istip");
		String tipTime=request.getParameter("tiptime");
		String isshutdown=request.getParameter("isshutdown");
		if(isshutdown!=null)
		{
			// Calls update() only when reminders were on, so repeated shutdown requests do not
			// write again.
			if(user.getIsTip())
			{
				user.setIsTip(false);
				user.update();
			}
		}
		else
		{
			// tiptime is read only when istip is present, so the form must send both together.
			if(isTip!=null && !tipTime.equals(""))
			{
				user.setIsTip(true);
				// For example, "5" becomes 300; text that is not a number throws
				// NumberFormatException. This branch changes the session user object and does not
				// call update().
				user.setTiptime(Integer.parseInt(tipTime)*60);
			}
		}
		
	}

	public void updateAttributes(Hashtable ht) throws Exception
	{
	}

	public Hashtable getAttributes() throws Exception
	{

		return new Hashtable();
	}

	public Iterator getOptions(String name) throws Exception
	{
		LinkedList v=new LinkedList();
		
		return v.iterator();
	}

	public void setComponent(HTMLBasicComponent component)
	{
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
	}

}
