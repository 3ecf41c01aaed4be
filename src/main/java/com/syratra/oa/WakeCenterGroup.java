/*
 * Keeps one registry, shared across the process, of WakeCenter objects, keyed first by the user's
 * ID and then by a type string. All three methods are synchronized on the single instance, so
 * updates and lookups do not interleave. A lookup returns null when either the user or the type
 * has no entry.
 */
package com.syratra.oa;

import com.syratra.user.User;

import java.util.HashMap;
import java.util.Map;

public class WakeCenterGroup
{
	private Map map;
	private static WakeCenterGroup self = new WakeCenterGroup();
	
	private WakeCenterGroup()
	{
		map = new HashMap();
	}
	public static WakeCenterGroup getInstance()
	{
		return self;
	}
	
	public synchronized void updateWakeCenterByUser(User user , WakeCenter center, String type)
	{
		Map centers = null;
		if(map.containsKey(user.getID()))
		{
			centers = (HashMap)map.get(user.getID());
		}
		else 
		{
			centers = new HashMap();
		}
		
		centers.put(type ,center );
		
		// For a user already present, this stores the same inner map object again.
		map.put(user.getID(),centers);
	}
	
	public synchronized WakeCenter getWakeCenterByUserAndType(User user , String type)
	{
		if(map.containsKey(user.getID()))
		{
			Map centers = (HashMap)map.get(user.getID());
			if(centers.containsKey(type))
			{
				return (WakeCenter)centers.get(type);
			}
			else
			{
				return null;
			}
		}
		else 
		{
			return null;
		}
	}
	
	public synchronized Map getAllCenterByUser(User user)
	{
		if(map.containsKey(user.getID()))
		{
			// The stored inner map itself is returned, so callers see later updates for this user.
			return (Map)map.get(user.getID());
		}
		else
		{
			return null;
		}
	}
}
