/*
 * Timer task that refreshes the states of two sets of rooms, each paired with its own meeting
 * entity type. The time test is done by UpateCarState.isInUse.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimerTask;

/**
 * Sets each meeting room's f_state: 占用 while a meeting held in it (f_conferenceplace is the
 * room's title) runs from f_starttime to f_finishtime, else 空闲.
 */
class UpateBoardroomState extends TimerTask
{
	public void run()
	{
		modify("boardroom", "internalconference");
		modify("tianshuiboardroom", "tianshuiinternalconference");
	}

	/**
	 * Each room is matched to its meetings by title, and its state is written back only when it
	 * differs, so an unchanged room costs no update.
	 */
	private void modify(String roomType, String meetingType)
	{
		try
		{
			// Minute-precision text in the same format as the meeting times, so plain string
			// comparison orders them; a meeting ending at 10:30 still counts as running at 10:30.
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			LinkedList rooms = EntityManager.getInstance().getObjects(
					"com.syratra.baseadapter.SimpleEntity", "entitytype", roomType);
			Iterator iter = rooms.iterator();
			while (iter.hasNext())
			{
				SimpleEntity room = (SimpleEntity) iter.next();
				Hashtable ht = new Hashtable();
				ht.put("entitytype", meetingType);
				ht.put("f_conferenceplace", String.valueOf(room.getAttributes().get("title")));
				LinkedList meetings = EntityManager.getInstance().getObjects(
						"com.syratra.baseadapter.SimpleEntity", ht);
				String state = UpateCarState.isInUse(meetings, now) ? "占用" : "空闲";
				if (!state.equals(room.getAttributes().get("f_state")))
				{
					room.getAttributes().put("f_state", state);
					room.update();
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
}
