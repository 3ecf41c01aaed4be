/*
 * Turns a user's calendar entries into reminder objects. getWake returns at once when WakeFilter
 * disables the "日程安排" type. Otherwise it loads every KalendarModel whose userid matches and
 * appends one Wake per entry to the caller's list, stamped with the configured wake type, a fresh
 * sequence id, the entry id and the current time.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Title:        我的日程安排
 */

public class CalendarPlanWakeGatherContainer implements WakeGatherContainer {
	public void getWake(List list, User user) throws Exception {
		if (!WakeFilter.shouldWake("日程安排")) {
			return;
		}
		String wakeType = WakeFilter.getWakeType("日程安排");
		LinkedList ls = EntityManager.getInstance().getObjects(
				"com.syratra.oa.KalendarModel", "userid", user.getID());
		for (Iterator iter = ls.iterator(); iter.hasNext();) {
			KalendarModel item = (KalendarModel) iter.next();
			String shouldWake = (String) item.getAttributes().get(
					"f_shouldwake");
			// Only an explicit "no" in any letter case suppresses the reminder; a missing
			// f_shouldwake flag still wakes.
			if ((shouldWake != null) && (shouldWake.equalsIgnoreCase("no")))
				continue;
			Wake wake = new Wake();
			wake.getAttribute().put("waketype", wakeType);
			wake.setTitle((String) item.getAttributes().get("title"));
			wake.getAttribute().put("type", "日程安排");
			wake.getAttribute().put("id", Integer.toString(SequenceFind.getID()));
			wake.getAttribute().put("eventid", item.getID());
			wake.getAttribute().put("waketime",
					Long.toString(System.currentTimeMillis()));
			list.add(wake);
		}
	}

	public String getWakeType() {
		return "日程安排";
	}

}
