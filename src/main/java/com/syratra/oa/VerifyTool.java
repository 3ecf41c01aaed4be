/*
 * Contract for a keyed field check: verify judges a value, failures collect in getErrorList, and
 * getHint supplies the message text.
 */
package com.syratra.oa;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public interface VerifyTool {
	public boolean verify(HttpServletRequest request, Element element, String value);
	public String getKey();
	public void setKey(String key);
	public LinkedList getErrorList();
	public String getHint();
	public void setHint(String hint);
}
