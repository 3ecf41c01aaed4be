/*
 * A task that may finish as soon as any one of its activities has finished, and that limits who
 * may start it while it is in its start state.
 */
package com.syratra.workflow.perform;

import com.syratra.user.User;

import java.util.Iterator;

public class OrTask extends Task {

	protected boolean canFinish() {
		// With no activities the loop never runs and the task cannot finish.
		Iterator iter = activities.iterator();
		while (iter.hasNext()) {
			ActivityInstance item = (ActivityInstance) iter.next();
			// 有一个活动的状态为结束，该任务可完成
			if ("结束".equals(item.getState())) {
				return true;
			}

		}
		return false;
	}

	protected boolean canStart(ActivityInstance activity, User user) {
		// 处于开始状态时，只有开始活动的执行人可以开始
		if (state.equals("开始")) {
			if (!startActivity.getPerson().getID().equals(user.getID())) {
				return false;
			}
		}
		// Outside the start state, any user may start it.
		return true;

	}

}
