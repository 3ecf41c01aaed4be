/*
 * Returns the current date. It uses the format parameter when one is given, or BSCalendar's
 * default toString otherwise.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.util.Map;

/** 取当前的日期
 */
public class DateProcessor implements ParamProcessor {

	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent component) {
		String format = (String)param.getParams().get("format");
		// An empty format string is not null, so it is still passed through as the format.
		if(format==null)
			return BSCalendar.now().toString();
		else
			return BSCalendar.now().toString(format);
	}
}
