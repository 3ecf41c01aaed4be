/*
 * Returns the single value stored under the configured name, with the lookup done entirely by
 * SingleValueHelper. The attributes, user and component are not used.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.util.SingleValueHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Map;

/**
 * 根据key值获取singlevalue中对应的value值
 */
@SuppressWarnings("unchecked")
public class SingleValueProcessor implements ParamProcessor {

	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent hbc) {
		String name = (String) param.getParams().get("name");
		return SingleValueHelper.getStringValue(name);
	}

}
