/*
 * Base for authentication modes: each is bound to its configuration element, and subclasses turn a
 * request into a User or throw AuthenticationException.
 */
package com.syratra.authentication;

import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * <p>
 * Title: AuthenticationMode
 * </p>
 * <p>
 * Description:抽象成接口，针对的是结构中的子项
 * </p>
 */
public abstract class AuthenticationMode {
	private boolean defaultMode = false;
    
	private Element element;

	public AuthenticationMode() {
	}

	public void setElement(Element e) {
		this.element = e;

		// Only the attribute's presence counts, not its value; once set, the flag is never
		// cleared.
		if (e.hasAttribute("default")) {
			this.defaultMode = true;
		}
	}

	public Element getElement() {
		return this.element;
	}

	public boolean isDefaultMode() {
		return this.defaultMode;
	}

	/**
	 * 根据登入用户返回用户信息
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return User
	 */
	public abstract User authenticate(HttpServletRequest request) throws
			com.syratra.authentication.AuthenticationException;
}
