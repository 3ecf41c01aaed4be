/*
 * Calendar model that marks a day as appointed when the logged-in user has at least one calendar
 * form entry for it. service stores the user ID from the session, and isAppoint queries entries by
 * that ID and a date key. Because of this, service must run before days are rendered; until then
 * the ID is empty.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCalendarModel;
import com.syratra.user.User;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EveryDayDuty implements HTMLCalendarModel {
	private String userid=new String();
	public EveryDayDuty(){

	}
	public boolean isAppoint(GregorianCalendar gc) {
		try {
			Calendar justTime=new GregorianCalendar();
	    	justTime.setTime(new Date());
	    	// Calendar.MONTH is zero-based, so the key uses the month index, not its ordinal:
	    	// month index 2 and day 5 give the suffix "0205;" after the year.
	    	String month=Integer.toString(gc.get(Calendar.MONTH));
	    	String day=Integer.toString(gc.get(Calendar.DAY_OF_MONTH));
	    	if (month.length()==1) month="0"+month;
	    	if (day.length()==1) day="0"+day;
	    	String date=Integer.toString(gc.get(Calendar.YEAR))+month+day+";";
			Hashtable ht=new Hashtable();
			ht.put("parentid",date);
			ht.put("userid",userid);
	    	LinkedList result=EntityManager.getInstance().getObjects("com.syratra.adapter.CalendarFormModel",ht);
	    	if (result.size()>=1) return true;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void init(HttpServletRequest request) throws Exception {

	}
	public void service(HttpServletRequest request,
	                    HttpServletResponse response) throws Exception {
		User user=(User)request.getSession().getAttribute("loginUser");
		userid=user.getID();
	}

	public void setComponent(HTMLBasicComponent component) {

	}
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

}
