/*
 * Finds a workflow process by an id taken from a request parameter and sets each activity in one
 * literal state to another literal state.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 流程终止事件.
 */
public class TerminateProcessAction extends Action {

	public void performAction(Element config, HttpServletRequest request,
			Map attrs) {
		// 单据id名称
		String attrname = config.getAttribute("attrname");
		// 得到流程
		String id = request.getParameter(attrname);
		// The id comes from the request parameter named by attrname, not from the attrs map.
		ProcessInstance pro = ProcessInstanceManager.getProcess(id);
		// 找到流程中所有开始活动的流程节点
		List list = pro.getActivityByState("\u5f00\u59cb\u6d3b\u52a8");
		// 将流程节点设置为 终止
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			ActivityInstance act = (ActivityInstance) iter.next();
			act.setState("\u7ec8\u6b62");
		}
	}
}
