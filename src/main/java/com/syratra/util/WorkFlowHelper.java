/*
 * Builds the list of users selected for a workflow activity, swapping in delegates. For each
 * selected ID the process's delegation map is checked by user name. A mapped delegate found by
 * that name replaces the user and receives the user's seals through SealsHelper. Users without a
 * delegate are added as they are.
 */
package com.syratra.util;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityDef;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class WorkFlowHelper
{
	public static void setWeituoPerson(ActivityDef activityDef, String result,Collection selectorUsers)
	{
		// Maps a delegator's user name to the delegate's name.
		HashMap weituo=activityDef.getProcess().getWeiTuoUser();
		LinkedList list=Tools.stringToLinkedList(result);
		Iterator iter=list.iterator();
		while(iter.hasNext())
		{
			String id=(String)iter.next();
			Object u=EntityManager.getInstance().getObject(id);
			if(u instanceof User)
			{
				User user=(User)u;
				String name=(String)weituo.get(user.getName());
				if(name!=null && !name.equals(""))
				{
					// Only the first user with the delegate's name is used.
					LinkedList users=EntityManager.getInstance().getUserFromCname(name);
					if(users.size()>0)
					{
						Object obj=users.get(0);
						// When a delegate is found, the delegator is never added; seals are handed
						// over only the first time the delegate joins the collection.
						if(obj instanceof User)
						{
							if(!selectorUsers.contains(obj))//如果被委托人没有在选中的用户中，则将被委托人加入
							{
								selectorUsers.add(obj);
								//将委托人的印章移交给被委托人
								SealsHelper.SealHandover(user, (User)obj);
							}
						}
					}
					else if(!selectorUsers.contains(user))
					{
						selectorUsers.add(user);
					}
				}
				else
				{
					if(!selectorUsers.contains(user))
					{
						selectorUsers.add(user);
					}
				}
			}
		}
	}
}
