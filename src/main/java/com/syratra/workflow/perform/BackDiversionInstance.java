/*
 * A diversion that sends work back to the earlier activity done by this diversion's tail actor and
 * creates a new tail activity for that person, or for the handover accepter. When the process
 * definition is named "委托子流程", it also ends the process and puts the parent activity back to
 * "开始活动". If isaccept is "同意", the parent activity is reassigned to the head activity's person.
 */
package com.syratra.workflow.perform;

import com.syratra.EntityManager;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;
import com.syratra.util.SealsHelper;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.LinkedList;

public class BackDiversionInstance extends DiversionInstance {

	private static final long serialVersionUID = -1075343485825576216L;

	public BackDiversionInstance(DiversionDef define, ProcessInstance process,
			ActorSelector selector, ActivityInstance headActivityIns) {
		super(define, process, selector, headActivityIns);
	}

	public LinkedList createActivities() throws Exception {
		LinkedList r = new LinkedList();
		ActivityInstance activityIns = getHeadActivityInstance()
				.getForeActivityInstance();
		ActivityDef activityDef = activityIns.getDefine();
		ActorDef actorDef = activityDef.getActor();
		// The search starts at the predecessor of the head activity and walks back until the actor
		// IDs match, so the head activity itself is never chosen.
		while (!actorDef.getID().equals(
				getDefine().getTail().getActor().getID())) {
			activityIns = activityIns.getForeActivityInstance();
			activityDef = activityIns.getDefine();
			actorDef = activityDef.getActor();
		}
		User user = disposeHandover(activityIns.getPerson(), activityIns);
		r.add(new ActivityInstance(getDefine().getTail(), activityIns
				.getProcess(), user, getHeadActivityInstance()));
		if (this.getProcessInstance().getDefine().getName().equals("委托子流程"))
			weituo();
		return r;
	}

	/**
	 * Looks up handover rows where the user is the hander; row 0 is the header, so fewer than 2
	 * rows means no handover. Rows whose time is below the activity's finish time are skipped; the
	 * first remaining row whose process is null, "全部" or the activity's process name gives the
	 * accepter. Example: finish time 100, a row at 90 is skipped, a row at 120 with "全部" is used.
	 */
	private User disposeHandover(User user, ActivityInstance act) {
		try {
			User result = null;
			String sql = "select accepter,time,process from t_jiaojie where hander='"
					+ user.getID() + "'";
			String[][] strs = DBTools.executeQueryWithTableHead(sql);
			if (strs.length < 2)
				return user;
			for (int i = 1; i < strs.length; i++) {
				if (Double.parseDouble(act.getFinishTime()) > Double
						.parseDouble(strs[i][1]))
					continue;
				String process = strs[i][2];
				if (process == null || process.equals("全部")
						|| process.equals(act.getProcess().getName())) {
					result = EntityManager.getInstance().getUserById(
							strs[i][0]);
					break;
				}
			}
			if (result == null)
				return user;

			return result;
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void weituo() throws Exception {
		if (process.getParentActivity() != null) {
			ActivityInstance activityIns = process.getParentActivity();
			FormTransferInstance transferIns = (FormTransferInstance) process
					.getTransfer();
			String isAccept = (String) transferIns.getAttributes().get(
					"isaccept");
			// Only the value "同意" hands the parent activity and its seals to the head activity's
			// person.
			if (isAccept != null && isAccept.equals("同意")) {
				process.setState("结束");
				activityIns.setState("开始活动");
				User user = this.getHeadActivityInstance().getPerson();
				String weituoren = (String) activityIns.getAttributes().get(
						"userid");
				User weituoUser = (User) EntityManager.getInstance().getObject(
						weituoren);
				SealsHelper.SealHandover(weituoUser, user);
				// Keeps the delegating user's id under weituoren before userid is replaced with
				// the new user's id.
				activityIns.getAttributes().put("weituoren", weituoren);
				activityIns.getAttributes().put("userid", user.getID());
				activityIns.setUser(user);
				activityIns.update();
			} else {
				process.setState("结束");
				activityIns.setState("开始活动");
				activityIns.update();
			}
		}
	}

}
