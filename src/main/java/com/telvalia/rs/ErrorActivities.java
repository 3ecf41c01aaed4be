/*
 * A GET endpoint at path ea that scans every activity instance in state '结束', fetching each one's
 * previous activity and process with it. For each activity it asks WorkflowHelper for the linked
 * entity and prints the name of every activity that has none. All of this runs in one Hibernate
 * transaction on the current session. It returns "ok" after the commit, or "error" after it tries
 * to roll back on any exception.
 */
package com.telvalia.rs;

import com.telvalia.util.WorkflowHelper;
import com.syratra.Entity;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Iterator;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.hibernate.Session;

@Path("ea")
public class ErrorActivities {
    // 里面有该活动，返回，没有返回null
    private ActivityInstance contains(ProcessInstance pi, String sai) {
        Iterator iterator = pi.getActivities().iterator();
        while (iterator.hasNext()) {
            ActivityInstance ai = (ActivityInstance) iterator.next();
            if (ai.getId().equals(sai)) {
                return ai;
            }
        }
        return null;
    }

    @GET
    public String run() {
        Session session = null;
        try {
            // getCurrentSession ties the session to the context, so this method begins the
            // transaction and must commit or roll back itself.
            session = HibernateUtil.getSessionFactory().getCurrentSession();
            session.beginTransaction();
            String hql = "select activity from ActivityInstance as activity "
                    + "left join fetch activity.foreActivityInstance left join fetch activity.process "
                    + "where activity.state='结束'";
            // The join fetches load the previous activity and process in this query, before the
            // transaction ends.
            List<ActivityInstance> ais = session.createQuery(hql).list();
            for (ActivityInstance ai : ais) {
                Entity entity = WorkflowHelper.getEntity(ai);
                if (entity == null) {
                    System.out.println(ai.getName());
                }
            }
            session.getTransaction().commit();
            return "ok";
        } catch (Exception e) {
            e.printStackTrace();
            // The rollback is guarded and its own failure is only printed, so the response stays
            // "error" and no exception reaches the caller.
            try {
                if (session != null && session.getTransaction().isActive()) {
                    session.getTransaction().rollback();
                }
            } catch (Exception re) {
                re.printStackTrace();
            }
            return "error";
        }
    }
}
