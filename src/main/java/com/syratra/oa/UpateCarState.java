package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimerTask;

/**
 * Sets each car's f_state: 占用 while a booking of it (a carbespeak entry whose f_licenseplate is
 * the car's) runs from f_starttime to f_finishtime, else 空闲.
 */
class UpateCarState extends TimerTask
{
	public void run()
	{
		try
		{
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			LinkedList cars = EntityManager.getInstance().getObjects(
					"com.syratra.baseadapter.SimpleEntity", "entitytype", "car");
			Iterator iter = cars.iterator();
			while (iter.hasNext())
			{
				SimpleEntity car = (SimpleEntity) iter.next();
				Hashtable ht = new Hashtable();
				ht.put("entitytype", "carbespeak");
				ht.put("f_licenseplate", String.valueOf(car.getAttributes().get("f_licenseplate")));
				LinkedList bookings = EntityManager.getInstance().getObjects(
						"com.syratra.baseadapter.SimpleEntity", ht);
				String state = isInUse(bookings, now) ? "占用" : "空闲";
				if (!state.equals(car.getAttributes().get("f_state")))
				{
					car.getAttributes().put("f_state", state);
					car.update();
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * True when one of the bookings runs at now; times are "yyyy-mm-dd hh:mm" strings, compared
	 * as such, inclusive at both ends.
	 */
	static boolean isInUse(Collection bookings, String now)
	{
		Iterator iter = bookings.iterator();
		while (iter.hasNext())
		{
			SimpleEntity se = (SimpleEntity) iter.next();
			String start = (String) se.getAttributes().get("f_starttime");
			String end = (String) se.getAttributes().get("f_finishtime");
			if (start != null && end != null && start.compareTo(now) <= 0 && now.compareTo(end) <= 0)
				return true;
		}
		return false;
	}
}
