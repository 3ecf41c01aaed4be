/*
 * A task that can finish only when it has at least one activity and all of them are in state "结束";
 * canStart accepts any activity and user.
 */
package com.syratra.workflow.perform;

import com.syratra.user.User;

import java.util.Iterator;

public class AndTask extends Task {

	protected boolean canFinish() {
		// Starts false so that an empty activity list cannot finish.
		boolean state = false;
		Iterator iterator = activities.iterator();
		while (iterator.hasNext()) {
			ActivityInstance item = (ActivityInstance) iterator.next();
			if (item.getState().equals("结束"))
				state = true;
			else
				return false;
		}
		return state;
	}

	protected boolean canStart(ActivityInstance activity, User user) {

		return true;
	}

}
