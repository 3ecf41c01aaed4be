/*
 * Checks that a submitted field's length lies within the bounds stored in t_setpassrule. verify
 * reads the value by the element's name attribute, treating a missing parameter as an empty
 * string. It then queries the minimum and maximum and records the element's cname in the error
 * list on failure. The bounds default to 6 and 12 when the table has no rows.
 */
package com.syratra.oa;

import com.syratra.dbtools.DBTools;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

@SuppressWarnings("all")
public class PassLengthVerifyTool implements VerifyTool {

	protected String key;

	protected LinkedList list = new LinkedList();

	private String hint = "长度不符合要求.";

	public boolean verify(HttpServletRequest request, Element element,
			String value) {
		String input = getInputValue(element, request);

		int min = getMinLength();
		int max = getMaxLength();
		// Both bounds are inclusive: with the defaults, 6 to 12 characters pass and 5 or 13 fail;
		// a missing parameter has length 0 and fails.
		if (input.length() < min || input.length() > max) {
			list.add(element.getAttribute("cname"));
			return false;
		}

		return true;
	}

	/**
	 * 得到某个输入元素在页面提交上来的值.
	 * 
	 * @param request
	 * @param element
	 * @return
	 */
	private String getInputValue(Element element, HttpServletRequest request) {
		String result = "";
		String elemName = getNameOfElem(element);
		if (request.getParameter(elemName) == null) {
			return result;
		}
		result = request.getParameter(elemName);

		return result;
	}

	private String getNameOfElem(Element element) {
		return element.getAttribute("name");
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

	/**
	 * 得到密码的最小长度。如果没有设置则默认为6。
	 * 
	 * @return
	 */
	private int getMinLength() {
		int result = 6;
		try {
			String sql = "select f_minleng from t_setpassrule";
			String temp[][] = DBTools.executeQueryWithTableHead(sql);
			// temp[0] is the header row, so temp[1][0] is the first stored value; a non-numeric
			// value throws NumberFormatException, which the catch below rethrows unchecked.
			if (temp != null && temp.length > 1) {
				result = Integer.parseInt(temp[1][0]);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	/**
	 * 得到密码的最大长度。如果没有设置则默认为12。
	 * 
	 * @return
	 */
	private int getMaxLength() {
		int result = 12;
		try {
			String sql = "select f_maxleng from t_setpassrule";
			String temp[][] = DBTools.executeQueryWithTableHead(sql);
			// Same lookup as getMinLength on another column; each verify call runs both queries.
			if (temp != null && temp.length > 1) {
				result = Integer.parseInt(temp[1][0]);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

}
