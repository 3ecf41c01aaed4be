/*
 * Diversion that returns work to whoever handled the activity before the head activity, by
 * creating a fresh activity from that earlier activity's definition, process and person.
 */
package com.syratra.workflow.perform;

import java.util.LinkedList;

/**实现退回发起人操作
 *
 *
 */
public class ReturnSenderDiversionInstance extends DiversionInstance {
	private static final long serialVersionUID = 1l;

	public ReturnSenderDiversionInstance()
	{
	}
	public ReturnSenderDiversionInstance(DiversionDef define,
				ProcessInstance process,
				ActorSelector selector,
				ActivityInstance headActivityIns)
	{
		super(define, process, selector, headActivityIns);
	}
	/**退回发起人
	 * 按头活动的前继活动的定义和处理人重新创建活动
	 */
	@Override
	public LinkedList createActivities() throws Exception{
		LinkedList result = new LinkedList();
		// The earlier activity is found through the head activity. The new instance takes the
		// current head activity as its last constructor argument, as the other diversions do, so
		// the chain moves forward rather than rewinding.
		ActivityInstance activityIns = getHeadActivityInstance()
											.getForeActivityInstance();
		ActivityDef activityDef = activityIns.getDefine();
		result.add(new ActivityInstance(
					activityDef,
					activityIns.getProcess(),
					activityIns.getPerson(),
					this.getHeadActivityInstance()));
		return result;
	}
}
