/*
 * Resolves the replacement value to the name of the user held in the per-thread login slot. The
 * request, component and element arguments are ignored.
 */
package com.telvalia.component.replacer;

import com.telvalia.util.ThreadLocals;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 用于得到当前登录user的名字
 * 
 * 
 */
public class LoginUserReplacer implements Replacer
{

	public String getParameter(HttpServletRequest request,
			HTMLBasicComponent component, Element element)
	{
		// Precondition: a User must already be set in ThreadLocals.loginUser for the calling
		// thread, because getName is called on the result directly.
		User user = (User) ThreadLocals.loginUser.get();
		return user.getName();
	}
}
