package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimerTask;

	class CheckUserStateWithModify extends TimerTask
	{
		public CheckUserStateWithModify()
		{
		
		}
	
		public void run()
		{
			modify();
		}
	
		public void modify()
		{
			// Iterates a new list filled from the manager's users rather than the manager's
			// collection itself.
			Collection coll = new LinkedList();
			coll.addAll(EntityManager.getInstance().getUsers());
			Iterator iter = coll.iterator();
			while (iter.hasNext())
			{
				User user = (User) iter.next();
				String isOut = getUserIsOut(user);
				insertIsOutForUser(user);
				modifyStateWhenDifferent(user, isOut);
			}
		}
	
		private void modifyStateWhenDifferent(User user, String shouldState)
		{
			try 
			{
				String userState = (String)user.getAttributes().get("f_isout");
				// shouldState is always one of two literals and never null, so calling equals on
				// it also handles a missing userState.
				if(!shouldState.equals(userState))
				{
					user.getAttributes().put("f_isout", shouldState);
					user.update();
				}
			}catch(Exception ex){ex.printStackTrace();}
		}
	
	
		private void insertIsOutForUser(User user)
		{
			try 
			{
				// Runs only when the attribute is absent. Here and in modifyStateWhenDifferent,
				// exceptions are printed and swallowed so that one failing user does not stop the
				// loop.
				if(user.getAttributes().get("f_isout")==null)
				{
					user.getAttributes().put("f_isout", "\u5426");
					user.update();
				}
			}catch(Exception ex){ex.printStackTrace();}
		}
	
		private String getUserIsOut(User user)
		{
			String result = "\u5426";
			Collection coll = getCalendarOfToday(user);
			if(coll.size() == 0)
				return result;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String temp = sdf.format(new Date());
			// Cuts "yyyy-MM-dd HH:mm:ss" to its first 16 characters, "yyyy-MM-dd HH:mm", so the
			// comparison is made at minute precision.
			String systemDate = temp.substring(0, 16);
			Iterator iter = coll.iterator();
			while (iter.hasNext())
			{
				KalendarModel km = (KalendarModel) iter.next();
				String start = (String)km.getAttributes().get("f_starttime");
				String end = (String)km.getAttributes().get("f_finishtime");
				if(StringCompare(start, systemDate, end))
				{
					result = "\u662f";
				}
			}
			return result;
		}
	
		/**
		 * Compares the strings lexicographically with both ends included. This equals
		 * chronological order only when all three strings share the same fixed-width format; for
		 * example "09:00" <= "09:30" <= "10:00" gives true.
		 */
		private boolean StringCompare(String start, String now, String end)
		{
			boolean result = false;
			int startCompareResult = start.compareTo(now);
			int endCompareResult = now.compareTo(end);
			if(startCompareResult<=0 && endCompareResult<=0)
			{
				result = true;
			}
			return result;
		}
	
		private Collection getCalendarOfToday(User user)
		{
			Collection result = new LinkedList();
			Hashtable ht = new Hashtable();
			ht.put("entitytype", "calendar");
			ht.put("userid", user.getID());
			ht.put("f_isout", "\u662f");
			try 
			{
				LinkedList allCanlendars = EntityManager.getInstance().getObjects(
						"com.syratra.baseadapter.SimpleEntity", ht);
				
				Iterator iter = allCanlendars.iterator();
				while (iter.hasNext())
				{
					KalendarModel ke = (KalendarModel) iter.next();
					// The views move an entry's reference day, so it is set back to now first.
					ke.setNow(BSCalendar.now());
					// An entry counts for today when either its start date or its finish date is
					// today.
					if(ke.isToday("f_starttime", "yyyy-mm-dd")||
							ke.isToday("f_finishtime", "yyyy-mm-dd"))
					{
						result.add(ke);
					}
				}
				return result;
		
			}catch(Exception ex){ex.printStackTrace();}
			return result;
		}
	}
