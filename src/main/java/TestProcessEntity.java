/*
 * Prints the id of each workflow activity instance whose state equals the query's literal and for
 * which WorkflowHelper finds no entity. main loads the server and then calls run, which opens a
 * transaction on Hibernate's current session, walks the query results and commits.
 */
import com.telvalia.util.WorkflowHelper;
import com.syratra.Entity;
import com.syratra.Server;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.workflow.perform.ActivityInstance;

import java.util.Iterator;

import org.hibernate.Session;

public class TestProcessEntity {

	public static void main(String[] args) throws Exception {
		Server.load();
		new TestProcessEntity().run();
		// Server.load started the registry and the server's threads, which would keep the command running
		System.exit(0);
	}

	private void run() throws Exception {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		String hql = "from ActivityInstance as activity where activity.state='结束'";
		// iterate() yields the instances one by one while the loop runs, so the commit has to stay
		// after the loop.
		Iterator<ActivityInstance> iter = session.createQuery(hql).iterate();
		while (iter.hasNext()) {
			ActivityInstance ai = iter.next();
			Entity e = WorkflowHelper.getEntity(ai);
			if(e==null){
				System.out.println("activity:"+ai.getId());
			}
		}
		session.getTransaction().commit();
	}
}
