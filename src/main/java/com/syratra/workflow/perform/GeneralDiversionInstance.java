/*
 * Diversion that creates one tail activity for each user the selector returned, each following the
 * head activity in the same process.
 */
package com.syratra.workflow.perform;

import com.syratra.user.User;

import java.util.LinkedList;

public class GeneralDiversionInstance extends DiversionInstance {
	private static final long serialVersionUID = -5988900411955205814L;

	public GeneralDiversionInstance(DiversionDef define, ProcessInstance process, ActorSelector selector,
			ActivityInstance headActivityIns) {
		super(define, process, selector, headActivityIns);
	}

	public LinkedList createActivities() throws Exception {
		LinkedList r = new LinkedList();
		LinkedList v = getSelector().getResult();
		// An empty selection raises NotSelectUserException instead of returning no activities.
		if (v.size() == 0)
			throw new NotSelectUserException();

		for (int i = 0; i < v.size(); i++) {
			User person = (User) v.get(i);

			ActivityDef tail = getDefine().getTail();

			ActivityInstance ins = getHeadActivityInstance();

			// Each new instance links back to the head, not to the previous one, so all are
			// siblings.
			ins = new ActivityInstance(tail, ins.getProcess(), person, ins);

			r.add(ins);
		}
		return r;
	}
}
