/*
 * Answers, from the remindconfig entity rows, whether a function module raises reminders and which
 * reminder mode it uses. Both methods reload the rows first and then scan them in order, matching
 * f_functionmodule case-insensitively against the given type.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;

import java.util.Iterator;
import java.util.LinkedList;

public class WakeFilter
{
	static LinkedList list = new LinkedList();
	
	/**
	 * Reads the remindconfig rows again on each check, so rows added or changed later are seen.
	 * If the query throws, the list stays as it was.
	 */
	static void load()
	{
		try
		{
			list = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity","entitytype","remindconfig");
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	public static boolean shouldWake(String type)
	{
		load();
		Iterator iter = list.iterator();
		while(iter.hasNext())
		{
			Entity item = (Entity)iter.next();
			String type2 = (String)item.getAttributes().get("f_functionmodule");
			if(type2!=null && type2.equalsIgnoreCase(type))
			{
				String shouldWake = (String)item.getAttributes().get("f_reminder");
				// A matching row set to 不提醒 does not decide the answer: scanning goes on, so any
				// later matching row with another non-null value still gives true.
				if(shouldWake!=null && (!shouldWake.equals("不提醒")))
				{
					return true ;
				}
			}
		}
		
		return false;
	}
	
	public static String getWakeType(String type)
	{
		load();
		Iterator iter = list.iterator();
		while(iter.hasNext())
		{
			Entity item = (Entity)iter.next();
			String type2 = (String)item.getAttributes().get("f_functionmodule");
			if(type2!=null && type2.equalsIgnoreCase(type))
			{
				String shouldWake = (String)item.getAttributes().get("f_reminder");
				if(shouldWake!=null )
				{
					return shouldWake ;
				}
			}
		}
		
		// Reached when no row matches the type or every match has a null f_reminder; the caller
		// gets an unchecked exception, never null.
		throw new RuntimeException("错误，未找到提醒方式，数据表有误，请联系管理员。d");	
	}
}
