/*
 * Form model for calendar entries that stamps saved records with the logged-in user's ID. On the
 * first save after parentID is set, it also stamps a process ID.
 */
package com.syratra.htmlcomponent;

import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLCalendarDBFromModel extends HTMLDBFormModel implements HTMLFormModel {
	private String userID =new String();
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.service(request, response);
		// Requires a User under loginUser in the session; otherwise getID throws.
		User user = (User)request.getSession().getAttribute("loginUser");
		userID = user.getID();
	}
	public void updateAttributes(Hashtable ht) throws Exception
	{
		if(parentID != null)
		{
			attributes.put("userid",userID);
			attributes.put("processid",parentID);
			String result[][] = null;		
			result = DBTools.executeQueryWithTableHead("select * from " + tableName + " where id="+(String)attributes.get("id"));
			// A one-row query result leads to an insert and a two-row result leads to an update.
			// Either way parentID is then cleared, so this branch runs once, and the merged form
			// values are written by the final update.
			if(result.length == 1)
			{
			  DBTools.insert(tableName, attributes);
			}
			if(result.length == 2)
			{
			  DBTools.update(tableName, (String)attributes.get("id"), attributes);
			}
			parentID = null;
		}
		attributes.putAll(ht);
		DBTools.update(tableName, (String)attributes.get("id"), attributes);	
	}
	
	
}
