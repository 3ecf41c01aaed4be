/*
 * Returns the named attribute of the transfer attached to the process instance in the attributes.
 * It returns 否 when the value is empty or missing.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class TransferProcessor implements ParamProcessor {

	private static final Logger log  = Logger.getLogger(TransferProcessor.class);
	
	public String process(Param param, Map attr, User loginUser,
			HTMLBasicComponent component) {
		try{
		Map map = param.getParams();
		String name = (String)map.get("attrname");
		log.debug("name:"+name);
		// Only ProcessInstance is read here; unlike the other processors, there is no fallback to
		// the activity's process.
		ProcessInstance pro = (ProcessInstance)attr.get("ProcessInstance");
		String result = (String)pro.getTransfer().getAttributes().get(name);
		if(result==null || result.equals("")){
			result = "否";
		}
		return result;
		}catch (Exception e) {
			// Any failure, such as a missing process or transfer, also yields 否.
			return "否";
		}
	}
}
