/*
 * Diversion for an end node: it marks the process "结束" and creates no further activities.
 */
package com.syratra.workflow.perform;

import java.util.LinkedList;

/**实现结束流程的流转
 *
 *
 */
public class StopDiversionInstance extends DiversionInstance {
	private static final long serialVersionUID = 448523328836123722L;

	public StopDiversionInstance(DiversionDef define,
				ProcessInstance process,
				ActorSelector selector,
				ActivityInstance headActivityIns)
	{
		super(define, process, selector, headActivityIns);
	}

	/**将流程状态设为结束，不创建新活动
	 */
	@Override
	public LinkedList createActivities() throws Exception{
		//当流转（条件）在结束节点上，必须把流程状态改为结束状态，不改则流程无法结束！！
		process.setState("结束");
		// An empty list means no successor activities are created.
		return new LinkedList();
	}
}
