/*
 * Reads a property of the current activity instance, which is stored in the attributes under
 * "ActivityInstance". The name "transfer" returns the name of the diversion between the previous
 * and current activity definitions. Any other name is a dotted path read through WorkflowHelper.
 * Time values are then formatted, and a null sender becomes an empty string.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.util.StringHelper;
import com.telvalia.util.WorkflowHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessDef;

import java.util.List;
import java.util.Map;

/**
   流程打开实体时，得到当前进行中的节点实例的有关属性
 */
public class ActivityInformationProcessor implements ParamProcessor {
	public String process(Param param, Map attributes, User loginUser,
			HTMLBasicComponent component) throws NoFitValueException {
		String result = new String();
		Map map = param.getParams();
		if(attributes == null || attributes.isEmpty())
			return result;  // 流程对象中的属性如果是空的直接返回空
		// ProcessInstance and ActivityInstance must both be present, or an empty string is
		// returned.
		if(attributes.get("ProcessInstance") == null || attributes.get("ActivityInstance") == null)
			return result;
		ActivityInstance act = (ActivityInstance)attributes.get("ActivityInstance");
		String attrName = (String)map.get("attrname");
		if(attrName.equals("transfer")){  // 审批通过，审批不通过，领导批注环节的分支条件
			result = getTransfer(act);
			return result;
		}
		List list = StringHelper.getStrings(attrName, ".");
		result = (String)WorkflowHelper.getObjectAttribute(act, list);
		if(attrName.equals("sendTime") ||attrName.equals("finishTime")){
			String format = (String)map.get("format");
			if(format==null || format.equals("")){
				// Times without a format use this default pattern.
				format = "yyyy年mm月dd日";
			}
			BSCalendar calendar = new BSCalendar(result);
			result = calendar.toString(format);
		}else if(attrName.equals("sender")){
			if(result == null){
				result = "";
			}
		}
		return result;
	}
	/* 
	 得到分支条件的标志
	 @param act  当前流程中的节点实例
	 @return String 
	 */
	private String getTransfer(ActivityInstance act) {
		ProcessDef pd = act.getProcess().getDefine();
		// The diversion is looked up between the preceding activity's definition and the current
		// one.
		ActivityDef forAct = act.getForeActivityInstance().getDefine();
		ActivityDef curAct = act.getDefine();
		return pd.getDiverison(forAct, curAct).getName();
	}
}
