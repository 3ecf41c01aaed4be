/*
 * Returns an attribute of the logged-in user, or of the user's parent resource when parentattrname
 * is configured. A missing value throws NoFitValueException instead of returning an empty result.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.Resource;
import com.syratra.user.User;

import java.util.Map;

/**
 * 获取当前工号的属性
 */
@SuppressWarnings("unchecked")
public class LoginUserAttrProcessor implements ParamProcessor {

	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent hbc) {
		String result = "";
		Map map = param.getParams();
		String attrName;
		// parentattrname takes precedence; attrname is used only when it is absent.
		if (map.get("parentattrname") != null) {
			attrName = (String) map.get("parentattrname");
			Resource parent = loginUser.getParent();
			result = (String) parent.getAttributes().get(attrName);
		} else {
			attrName = (String) map.get("attrname");
			result = (String) loginUser.getAttributes().get(attrName);
		}
		if (result == null) {
			throw new NoFitValueException(param);
		} else
			return result;
	}
}
