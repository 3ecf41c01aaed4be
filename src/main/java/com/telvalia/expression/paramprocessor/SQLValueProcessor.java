/*
 * Reads the value stored under the condition name from the SQLComponent among the children of the
 * current component. Blank values are reported as "0".
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.component.SQLComponent;
import com.telvalia.expression.Param;
import com.telvalia.util.ComponentHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Map;

/**
 * 查询SQL组件中指定条件的值，值为空时返回0
 *
 */
@SuppressWarnings("unchecked")
public class SQLValueProcessor implements ParamProcessor {
	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent hbc) {
		String name = (String) param.getParams().get("condition");
		SQLComponent scomp = (SQLComponent) ComponentHelper.getChildComponent(
				hbc, SQLComponent.class);
		String result = scomp.getValue(name);
		String type = (String) param.getParams().get("type");
		// With no type parameter, an empty or whitespace-only value becomes "0". A single
		// full-width space becomes "0" whether or not type is set.
		if ((type == null && result.trim().equals(""))
				|| result.equals("　"))
			result = "0";
		return result;
	}
}
