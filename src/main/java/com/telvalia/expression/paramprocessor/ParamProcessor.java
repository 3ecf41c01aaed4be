package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Map;

/**
 * 用于参数的处理。如： 表达式："${loginuser_username}"中，loginuser_username是一个参数。
 * 每一种参数由一个实现类处理，把它们分开。
 */
@SuppressWarnings("unchecked")
public interface ParamProcessor {
	/**
	 * 
	 * @param param
	 *            参数，可从中读出各种配置项的值
	 * @param attribures
	 *            属性。
	 * @param loginUser
	 *            当前登录用户。
	 * @param hbc
	 *            当前组件。
	 * @return 返回处理后的结果字符串。
	 */
	public String process(Param param, Map attribures, User loginUser,
			HTMLBasicComponent hbc) throws NoFitValueException;
}
