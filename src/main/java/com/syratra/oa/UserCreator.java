/*
 * Contract for building a users string from a request and a configuration element.
 */
package com.syratra.oa;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public interface UserCreator {
	public String getUsers(HttpServletRequest request,Element e);
}
