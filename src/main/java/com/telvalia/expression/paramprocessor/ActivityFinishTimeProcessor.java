/*
 * Reads the process instance id stored in the attributes and finds that process's activity for a
 * given definition id. It then reads a nested attribute from the activity and, if asked, reformats
 * it as a date.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.util.StringHelper;
import com.telvalia.util.WorkflowHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.List;
import java.util.Map;

/**
 	得到流程定义中某个节点的完成时间
 */
public class ActivityFinishTimeProcessor implements ParamProcessor {

	public String process(Param param, Map attributes, User loginUser,
			HTMLBasicComponent component) throws NoFitValueException {
		String result = "";
		Map params = param.getParams();
		String process = (String)params.get("process");  // 存放流程实例号的属性名
		String defid = (String)params.get("act");     // 节点定义号
		String attrname = (String)params.get("attrname"); // 属性名
		String processid = (String)attributes.get(process); // 流程实例号
		// With no process id, an empty string is returned before any workflow lookup.
		if(processid == null || processid.equals("")){
			return result;
		}
		ProcessInstance pro = ProcessInstanceManager.getProcess(processid);
		ActivityInstance act = pro.getActivityByDefId(defid);
		if(act != null){
			// The dotted attrname is split into a list of names for
			// WorkflowHelper.getObjectAttribute.
			List list = StringHelper.getStrings(attrname, "."); 
			result = (String)WorkflowHelper.getObjectAttribute(act, list);
		}
		String format = (String)params.get("timeformat");// 时间的格式
		// Formatting is skipped when timeformat is absent or the value is null or empty. If no
		// activity matches, the result stays empty.
		if(format != null &&!format.equals("") && result != null &&!result.equals("")){
			BSCalendar calendar = new BSCalendar(result);
			result = calendar.toString(format);
		}
		return result;
	}

}
