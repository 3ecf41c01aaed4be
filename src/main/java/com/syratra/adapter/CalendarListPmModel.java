/*
 * Renders the same table as CalendarListModel. Its service keeps only entries whose start hour is
 * 13 or later, then sorts them by hour with the inherited comparator. Column handling, init and
 * cell filling are inherited unchanged.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CalendarListPmModel extends CalendarListModel {

	@Override
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		String userID = loginUser.getID();
	    if(parentID==null){
	    	parentID=request.getParameter("point");
	    }

	    Hashtable ht = new Hashtable();
	    ht.put("userid",userID);
	    if(parentID!=null){
	    	ht.put("parentid",parentID);
	    }
	    LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.adapter.CalendarFormModel",ht);

	    LinkedList temp = new LinkedList();
	    Iterator iter = ls.iterator();
	    while(iter.hasNext()){
	    	CalendarFormModel item = (CalendarFormModel)iter.next();

		    String start = item.getAttributes().get("starthour").toString().substring(0,2);
		    int time = Integer.parseInt(start);
	    	// The hour comes from the first two characters: 12:59 gives 12 and is dropped, 13:00
	    	// gives 13 and is kept.
	    	if(time >= 13){
	    		temp.add(item);
	    	}
	    }

	    calendars = temp.toArray();
        Arrays.sort(calendars,new CalendarComparator());
	}
}
