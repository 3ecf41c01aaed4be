/*
 * Diversion that creates the tail activity of its definition for the same person who handled the
 * head activity.
 */
package com.syratra.workflow.perform;

import com.syratra.user.User;

import java.util.LinkedList;

/**实现由头活动处理人自己处理后继活动的流转
 *
 *
 */
public class SelfDiversionInstance extends DiversionInstance {
	private static final long serialVersionUID = -3802148179462081012L;

	public SelfDiversionInstance(DiversionDef define,
				ProcessInstance process,
				ActorSelector selector,
				ActivityInstance headActivityIns)
	{
		super(define, process, selector, headActivityIns);
	}

	/**为头活动的处理人创建后继活动
	 */
	@Override
	public LinkedList createActivities() throws Exception{
		LinkedList result=new LinkedList();
		LinkedList persons=new LinkedList();
		// The person list always holds one entry, the head activity's handler, so the loop creates
		// exactly one activity. That activity uses getDefine().getTail() as its definition and the
		// head activity as its last argument.
		persons.add(getHeadActivityInstance().getPerson());
		for(int i=0;i<persons.size();i++){
			User person=(User)persons.get(i);
			result.add(
				new ActivityInstance(
					getDefine().getTail(),
					getProcessInstance(),
					person,
					getHeadActivityInstance()));
		}
		return result;
	}
}
