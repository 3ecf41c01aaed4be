/*
 * Adds one reminder to the given list for each unread mail in the user's inbox, unless reminders
 * of type 邮件 are switched off. Each reminder carries the configured reminder type, the mail's
 * subject and ID, a new sequence ID and the current time in milliseconds.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 未读邮件提醒收集器：用户收件箱中未读的邮件
 */
public class MailWakeGatherContainer implements WakeGatherContainer {

	public void getWake(List list, User user) throws Exception {
		if (!WakeFilter.shouldWake("邮件"))
			return;
		String wakeType = WakeFilter.getWakeType("邮件");
		Hashtable conditions = new Hashtable();
		conditions.put("f_foldername", "inbox");
		conditions.put("f_isread", "false");
		conditions.put("userid", user.getID());
		LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.Mail", conditions);
		for (Iterator iter = ls.iterator(); iter.hasNext();) {
			Mail item = (Mail) iter.next();
			String shouldWake = (String) item.getAttributes().get("f_shouldwake");
			// A mail marked f_shouldwake "no", in any case, is skipped; a mail with no such value
			// still produces a reminder.
			if ((shouldWake != null) && (shouldWake.equalsIgnoreCase("no")))
				continue;
			Wake wake = new Wake();
			wake.getAttribute().put("waketype", wakeType);
			wake.setTitle((String) item.getAttributes().get("f_subject"));
			wake.getAttribute().put("type", "邮件");
			wake.getAttribute().put("id", Integer.toString(SequenceFind.getID()));
			wake.getAttribute().put("eventid", item.getID());
			wake.getAttribute().put("waketime", Long.toString(System.currentTimeMillis()));
			list.add(wake);
		}
	}

	public String getWakeType() {
		return "邮件";
	}
}
