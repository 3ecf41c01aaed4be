/*
 * Extends the all-user selector so that a user's name carries an out-of-office marker when
 * CalendarTools reports the user as away at the time of the latest service call.
 */
package com.syratra.adapter;

import com.syratra.user.Organization;
import com.syratra.user.Role;
import com.syratra.user.User;
import com.syratra.workflow.support.AllUserSelector;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AllUserSelectorWithOutTag extends AllUserSelector{
	private static final long serialVersionUID = 6493000532658481486L;
	/**
	 * All instances share one formatter, and since SimpleDateFormat is not thread-safe, every use
	 * of it is synchronized.
	 */
	private static  SimpleDateFormat simpleDateFormat =new SimpleDateFormat(
			"yyyy-MM-ddHH:mm");
	private String date = "0000-00-00";
	private String time = "00:00";
	public void service(HttpServletRequest request, HttpServletResponse response) {
		super.service(request, response);
		
		Date now = new Date();
		String nowStr;
		synchronized (simpleDateFormat) {
			nowStr = simpleDateFormat.format(now);
		}
		// The pattern has no separator between day and hour, so the first 10 characters are the
		// date and the rest is the hour and minute.
		date = nowStr.substring(0, 10);
		time = nowStr.substring(10, nowStr.length());		
	}
	/**
	 * Unknown node types, and any exception such as a missing name, yield an empty string.
	 */
	public String getName(Object node)throws Exception{
		try{
			if(node instanceof Organization)
				return ((Organization)node).getAttributes().get("name").toString();
			else if(node instanceof Role)
				return (String)((Role)node).getAttributes().get("name");
			else if(node instanceof User){
				User user = (User)node;
				String name = (String)user.getAttributes().get("name");
				if(CalendarTools.isOut(date, time, user)){
					name+="【外出】";
				}
				return name;
			}
			return "";
		}catch(Exception e){
			return "";
		}
	}
}
