/*
 * Diversion that creates a single tail activity for whoever performed the first activity in the
 * chain, without using the selector.
 */
package com.syratra.workflow.perform;

import java.util.LinkedList;

public class FirstPersonDiversionInstance extends DiversionInstance {
	private static final long serialVersionUID = 3313993462189199105L;

	public FirstPersonDiversionInstance(DiversionDef define, ProcessInstance process, ActorSelector selector,
			ActivityInstance headActivityIns) {
		super(define, process, selector, headActivityIns);
	}

	public LinkedList createActivities() throws Exception {
		LinkedList r = new LinkedList();

		// walk back to the first activity of the chain
		ActivityInstance activityIns;
		// Follows getForeActivityInstance until it returns null, e.g. head C with fore B with fore
		// A stops at A.
		for (activityIns = getHeadActivityInstance(); activityIns.getForeActivityInstance() != null; activityIns = activityIns
				.getForeActivityInstance())
			;

		// The new activity takes its person from the first activity but links back to the head.
		r.add(
				new ActivityInstance(getDefine().getTail(), activityIns.getProcess(), activityIns.getPerson(), getHeadActivityInstance()));
		return r;
	}
}
