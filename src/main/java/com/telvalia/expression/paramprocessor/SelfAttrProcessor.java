/*
 * Returns the attributes entry named by attrname. A null map, or a key that is missing or mapped
 * to null, throws NoFitValueException.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 获取属性集合中指定名称的属性值
 * 
 */
@SuppressWarnings("unchecked")
public class SelfAttrProcessor implements ParamProcessor {
	private static final Logger log = Logger.getLogger(SelfAttrProcessor.class);

	public String process(Param param, Map attributes, User loginUser,
			HTMLBasicComponent hbc) {
		log.debug("self param is:" + param);
		Map map = param.getParams();
		String name = (String) map.get("attrname");
		log.debug("name is:" + name + ", attr is:" + attributes);
		// The map is checked for null first, so a null attribute map reaches the exception instead
		// of failing on lookup.
		if (attributes != null && attributes.get(name) != null) {
			return (String) attributes.get(name);
		} else {
			throw new NoFitValueException(param);
		}
	}
}
