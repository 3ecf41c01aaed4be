/*
 * Lists the logged-in user's calendar entries, optionally restricted to the parent given by point.
 * It keeps only entries that start before 13:00 and sorts them with
 * CalendarListModel.CalendarComparator.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CalendarListAmModel extends CalendarListModel {
	public CalendarListAmModel() {
		super();
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String userID = loginUser.getID();
		if (parentID == null) {
			parentID = request.getParameter("point");
		}
		Hashtable ht = new Hashtable();
		ht.put("userid", userID);
		if (parentID != null) {
			ht.put("parentid", parentID);
		}
		LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.adapter.CalendarFormModel", ht);
		LinkedList temp = new LinkedList();
		// 只保留上午开始的活动
		for (Iterator iter = ls.iterator(); iter.hasNext();) {
			CalendarFormModel item = (CalendarFormModel) iter.next();
			// Only the first two characters of starthour are read, so "09:30" gives 9 and is kept
			// while "13:00" gives 13 and is dropped. A shorter value throws out of service.
			String start = item.getAttributes().get("starthour").toString().substring(0, 2);
			int time = Integer.parseInt(start);
			if (time < 13) {
				temp.add(item);
			}
		}
		calendars = temp.toArray();
		Arrays.sort(calendars, new CalendarListModel.CalendarComparator());
	}
}
