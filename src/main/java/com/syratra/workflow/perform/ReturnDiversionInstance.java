/*
 * Diversion that sends work back from a child process to the activity that started it.
 * createActivities ends the current process and puts the parent activity back to "开始活动" instead of
 * creating new activities. The form transfer's "isaccept" attribute decides whether the parent's
 * handler is also reassigned.
 */
package com.syratra.workflow.perform;

import com.syratra.user.User;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.LinkedList;

/**实现退回操作
 *
 *
 */
public class ReturnDiversionInstance extends DiversionInstance {
	private static final long serialVersionUID = 2152289568870603363L;

	public ReturnDiversionInstance(DiversionDef define,
				ProcessInstance process,
				ActorSelector selector,
				ActivityInstance headActivityIns)
	{
		super(define, process, selector, headActivityIns);
	}
	/**退回操作
	 * 结束当前子流程，并让父活动重新开始
	 */
	@Override
	public LinkedList createActivities() throws Exception{
		// Requires the process to have a parent activity, as set when Server.startProcess gets a
		// parent activity ID. The parent is then reloaded by its id through ActivityManager.
		String parentID = getProcessInstance().getParentActivity().getId();
		ActivityInstance activityIns = ActivityManager.getActivity(parentID);
		ProcessInstance processIns = getProcessInstance();
		//控制是否退回发起人
		FormTransferInstance transferIns = (FormTransferInstance)
												processIns.getTransfer();
		String isAccept = (String)transferIns.getAttributes().get("isaccept");
		if (isAccept != null) {
			// Only the value "同意" also reassigns the parent activity, giving it to the person of
			// the activity before the head activity. Any other value, or no value, just ends the
			// process and restarts the parent.
			if (isAccept.equals("同意")) {
				//将流程实例的状态变为结束，同时将父活动的状态变为开始活动
				process.setState("结束");
				activityIns.setState("开始活动");
				//设定父活动的责任人为头活动的前继活动处理人
				User user = getHeadActivityInstance()
								.getForeActivityInstance().getPerson();
				activityIns.setUser(user);
			}else {
				process.setState("结束");
				activityIns.setState("开始活动");
			}
		}else {
			process.setState("结束");
			activityIns.setState("开始活动");
		}
		// The empty list means this diversion schedules no new activities.
		return new LinkedList();
	}
}
