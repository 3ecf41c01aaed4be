/*
 * Runtime side of a diversion definition, linking it to a process instance, an actor selector and
 * the activity instance it leaves. Subclasses override createActivities to produce the next
 * activity instances; the base version returns null. createTask builds the tail activity's task
 * class by reflection.
 */
package com.syratra.workflow.perform;

import java.io.Serializable;
import java.util.LinkedList;

public class DiversionInstance implements Serializable {
	private static final long serialVersionUID = 1044166936733218655L;

	private DiversionDef define = null;

	protected ProcessInstance process = null;

	private ActorSelector selector = null;

	private ActivityInstance headActivityIns = null;

	public DiversionInstance() {
	}

	public DiversionInstance(DiversionDef define, ProcessInstance process, ActorSelector selector, ActivityInstance headActivityIns) {
		this.define = define;
		this.process = process;
		this.selector = selector;
		this.headActivityIns = headActivityIns;
	}

	public DiversionDef getDefine() {
		return define;
	}

	public ActivityInstance getHeadActivityInstance() {
		return headActivityIns;
	}

	public ProcessInstance getProcessInstance() {
		return process;
	}

	public ActorSelector getSelector() {
		return selector;
	}

	public LinkedList createActivities() throws Exception {
		return null;
	}

	public Task createTask() {
		String cname = getDefine().getTail().getTask();
		try {
			// A null or empty class name means the tail has no task, so null is returned;
			// reflection or insert failures are rethrown unchecked with the class name in the
			// message.
			if (cname != null && !cname.equals("")) {
				Task task = (Task) Class.forName(cname).newInstance();
				task.insert();
				return task;
			} else
				return null;

		} catch (Exception ex) {
			throw new RuntimeException("任务类无法产生:" + cname, ex);
		}
	}
}
