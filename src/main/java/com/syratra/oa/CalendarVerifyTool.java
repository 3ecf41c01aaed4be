/*
 * Checks a date field by length only. verify compares the value's length with the attribute of the
 * element named by key, which holds the expected pattern. On a mismatch it records the element's
 * cname in list and returns false; null or empty values always pass.
 */
package com.syratra.oa;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class CalendarVerifyTool implements VerifyTool {
	protected String key;
	protected LinkedList list = new LinkedList();
	private String hint = "日期格式不正确.";

	public boolean verify(HttpServletRequest request, Element element,
			String value) {
		String tag = element.getAttribute(key);
		if ((value != null) && (!value.equals(""))) {
			// A 10-character pattern rejects any 8-character value, whatever its characters. list
			// is never cleared here, so names accumulate across calls.
			if (value.length() != tag.length()) {
				String cname = element.getAttribute("cname");
				list.add(cname);
				return false;
			}
		}
		return true;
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
