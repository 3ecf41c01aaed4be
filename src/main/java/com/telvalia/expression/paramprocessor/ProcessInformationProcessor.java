/*
 * Reads information from a workflow process, taken from the attributes or from the activity's
 * process. With resource "process", the dotted attrname is read from the process itself. Otherwise
 * activities in state 开始活动 are used, falling back to 终止 and then 结束. getResult joins one attribute
 * per activity. An attrname containing a quoted literal goes to disposeSpecial, which joins two
 * attributes around that literal.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.util.StringHelper;
import com.telvalia.util.WorkflowHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class ProcessInformationProcessor implements ParamProcessor {

	private static final Logger log = Logger
			.getLogger(ProcessInformationProcessor.class);

	public String process(Param param, Map attributes, User loginUser,
			HTMLBasicComponent hbc) throws NoFitValueException {
		// attributes must not be null, because toString is called before any check.
		log.debug("attr is:" + attributes.toString());
		String result = new String();
		Map map = param.getParams();
		ProcessInstance process = (ProcessInstance) attributes
				.get("ProcessInstance");
		ActivityInstance act = (ActivityInstance) attributes
				.get("ActivityInstance");
		if (process == null) {
			if (act == null)
				return result;
			process = act.getProcess();
		}
		if (process == null)
			return result;
		String attr = (String) map.get("attrname");
		String resource = (String)map.get("resource");
		// An empty attrname gives null, while a missing process gives an empty string.
		if (attr == null || attr.equals(""))
			return null;
		if(resource!=null && resource.equals("process")){
			return (String)WorkflowHelper.getObjectAttribute(process,StringHelper.getStrings(attr, "."));
		}
		List activities = process.getActivityByState("开始活动");
		if (activities == null || activities.isEmpty()) {
			// The label records the fallback state: 终止 when terminated activities exist, otherwise
			// 结束 with the ended activities.
			List acts = process.getActivityByState("终止");
			if (acts == null || acts.isEmpty()) {
				result = "结束";
				acts = process.getActivityByState("结束");
			} else {
				result = "终止";
			}
			activities = acts;
		}
		// Without a quote, getResult's output replaces any fallback label. With a quote, a
		// fallback label is returned instead of the combined values.
		if (attr.indexOf("'") == -1) {
			String key = (String) map.get("key");
			result = getResult(attr, activities, key);
		} else {
			if (result != null
					&& (result.equals("终止") || result.equals("结束"))) {
				return result;
			}
			return disposeSpecial(attr, activities);
		}
		return result;
	}

	private String getResult(String attr, List activities, String key) {
		String result = new String();
		java.util.List<String> select = StringHelper.getStrings(attr, ".");
		int i = 1;
		// Walks the activities from last to first. With key "2" and activities a, b, c, the result
		// is "c;b". A non-numeric key throws NumberFormatException, and an empty list gives "".
		for (int j = activities.size() - 1; j >= 0; j--) {
			ActivityInstance act = (ActivityInstance) activities.get(j);
			String str = (String) WorkflowHelper.getObjectAttribute(act, select);
			if (result == null || result.equals(""))
				result = str;
			else
				result = result + ";" + str;
			if (!StringHelper.isNull(key)) {
				if (i == Integer.parseInt(key)) {
					break;
				}
			}
			i++;
		}
		return result;
	}

	private String disposeSpecial(String attr, List activities) {
		String result = new String();
		StringBuffer string = new StringBuffer(attr);
		int first = string.indexOf("'");
		// attrname needs two quotes. "name'-'state" splits into select1 "name", select2 "-" and
		// select3 "state", so each activity gives name-state.
		int last = string.indexOf("'", first + 1);
		String select1 = string.substring(0, first);
		String select2 = string.substring(first + 1, last);
		String select3 = string.substring(last + 1, string.length());
		Iterator iterator = activities.iterator();
		while (iterator.hasNext()) {
			ActivityInstance act = (ActivityInstance) iterator.next();
			String str = (String) WorkflowHelper.getObjectAttribute(act,
					StringHelper.getStrings(select1, "."));
			str = str + select2;
			str = str
					+ (String) WorkflowHelper.getObjectAttribute(act, StringHelper
							.getStrings(select3, "."));
			if (result == null || result.equals(""))
				result = str;
			else
				result = result + "；" + str;
		}
		return result;
	}
}
