/*
 * Abstract base for processors that produce a collection of values. The string-returning process
 * always returns null, so callers must use the collection method, which takes the configuration
 * element instead of the login user.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 返回多个值的参数处理
 *
 */
@SuppressWarnings("unchecked")
public abstract class MultiValueParamProcessor implements ParamProcessor{
	
	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent hbc) throws NoFitValueException{
		return null;
	}
	
	/**
	 * Subclasses build the collection from the parameter, the attributes, the component and the
	 * configuration element.
	 */
	public abstract Collection process(Param param, Map attribures,
			HTMLBasicComponent hbc,Element element)throws NoFitValueException;
}
