/*
 * Builds a map of initial parameters from a request, a configuration element and a type string.
 */
package com.syratra.htmlcomponent;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public interface InitCreator {
	public Map getInitParams(HttpServletRequest request,Element e,String type);
}
