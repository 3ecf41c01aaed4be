/*
 * Static lookups of persisted ProcessInstance records through the current Hibernate session, so
 * each method must run where HibernateUtil's current session is bound, for example inside a
 * transaction begun by Server. getProcess finds one instance by id. The two name-based methods
 * filter instances, one in Java and one in the query. getActivitiesByProidAndUser builds on
 * getProcess to pick out the activities of one process assigned to a given user. None of these
 * methods opens or commits a transaction.
 */
package com.syratra.workflow.perform;

import com.syratra.hibernate.HibernateUtil;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * <p>Title: ProcessInstanceManager</p>
 * <p>Description: 管理流程实例的类</p>
 */

public class ProcessInstanceManager
{
    static Class classRef;

    public static ProcessInstance getProcess(String ID)
    {
    	Session session=HibernateUtil.getSessionFactory().getCurrentSession();
		// Queries by the "id" property. Returns null rather than throwing when no row matches, and
		// the first row when several match.
		List list=session.createCriteria(ProcessInstance.class).add(Restrictions.eq("id", ID)).list();
        if(list.size()==0)	return null;
        else return (ProcessInstance)list.get(0);
    }

    public static Collection getProcessesByName(String name)
    {
        Collection result = new LinkedList();
    	Session session=HibernateUtil.getSessionFactory().getCurrentSession();
		// Loads every ProcessInstance and compares names in Java rather than in the query, so the
		// cost grows with the whole table.
		List list=session.createCriteria(ProcessInstance.class).list();
		Iterator iter= list.iterator();
		while(iter.hasNext()){
			ProcessInstance item = (ProcessInstance)iter.next();
			if(item.getName().equals(name))
				result.add(item);
		}
     return result;
    }

    public static Collection getEffectProcessByName(String processName){
        Collection result = new LinkedList();
    	Session session=HibernateUtil.getSessionFactory().getCurrentSession();
		Iterator iter=session.createCriteria(ProcessInstance.class).add(Restrictions.eq("name",processName)).list().iterator();
		while(iter.hasNext()){
			ProcessInstance processIns = (ProcessInstance)iter.next();
			// Instances without a transfer are skipped. Of the rest, only those whose first
			// activity exists and is in the "结束" state are kept.
			if(processIns.getTransfer()==null)continue;
			ActivityInstance activity=processIns.getFirstActivity();
			if(activity!=null&&activity.getState().equals("结束"))
				result.add(processIns);
		}
      return result;
    }

    public static List getActivitiesByProidAndUser(String id,User loginUser)
    {
      ProcessInstance process=ProcessInstanceManager.getProcess(id);
      // An unknown id yields an empty list rather than null, so callers can iterate over the
      // result directly.
      if(process==null) return new LinkedList();
      Iterator iter=process.getAllActivities().iterator();
      LinkedList acs = new LinkedList();
      while(iter.hasNext())
      {
      	ActivityInstance ac = (ActivityInstance)iter.next();
      	User user=ac.getPerson();
      	// Matching uses User.equals, so the result depends on how User defines equality.
      	if(user.equals(loginUser))
            acs.add(ac);
      }
      return acs;
    }
}
