/*
 * Issues the next incrementing serial number from IncreaseSerialFactory. The key is built from the
 * configured name, after rewriting against the attributes, together with the id attribute. The
 * configured length is passed to the generator unchanged.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.serialnumber.IncreaseSerialFactory;
import com.telvalia.serialnumber.IncreaseSerialNumber;
import com.telvalia.util.StringHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Map;

/**
 * 根据名称和长度获取递增序号
 *
 */
@SuppressWarnings("unchecked")
public class SerialNumberProcessor implements ParamProcessor {

	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent component) {
		Map map = param.getParams();
		String name = (String) map.get("name");
		// StringHelper.replaceStr rewrites the configured name using the attributes and "*" before
		// it is used as the serial key.
		name = StringHelper.replaceStr(attribures, name, "*");
		String length = (String) map.get("length");
		// The attribute map must be non-null, because id is read from it.
		String id = (String) attribures.get("id");
		
		IncreaseSerialNumber isn = IncreaseSerialFactory.getInstance().getSerialNumber(name, id);
		return isn.getSerialNumber(length);
	}
}
