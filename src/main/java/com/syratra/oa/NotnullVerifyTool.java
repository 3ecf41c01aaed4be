/*
 * Fails an empty or blank form value, recording the element's cname in an error list that
 * accumulates across calls; the save action skips the check entirely.
 */
package com.syratra.oa;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class NotnullVerifyTool implements VerifyTool {

	protected String key;

	protected LinkedList list = new LinkedList();
	private String hint = "不能为空.";

	public boolean verify(HttpServletRequest request, Element element,
			String value) {
		String otherAction = request.getParameter("otheraction");
		//点保存按钮不担心其为空值，所以点保存按钮时，直接返回true
		if (otherAction != null && otherAction.equals("save"))
			return true;
		//值不为空，返回true，否则返回false
		if (value != null && !value.equals("") && !value.trim().equals("")&&!value.equals("\r"))
			return true;
		String cname = element.getAttribute("cname");
		list.add(cname);
		return false;
	}
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LinkedList getErrorList() {
		return list;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

}
