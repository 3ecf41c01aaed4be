/*
 * Checks that the newpassword and affirmpassword request parameters match, ignoring the element
 * and value passed in. If either parameter is missing the check passes, and a mismatch adds
 * password to an error list that grows across calls.
 */
package com.syratra.oa;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class IsSameNewPassVerifyTool implements VerifyTool{

	protected String key;
	
	protected LinkedList list=new LinkedList();
	
	private String hint="不相同.";
	
	public boolean verify(HttpServletRequest request, Element element, String value) {
		if(request.getParameter("newpassword") == null || request.getParameter("affirmpassword") == null){
			return true;
		}
		String newPass = request.getParameter("newpassword");
		String affirmPass = request.getParameter("affirmpassword");
		// The comparison is exact and case-sensitive.
		if(!newPass.equals(affirmPass)){
			list.add("password");
			return false;
		}else{
			return true;
		}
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
		return this.hint;
	}
	/**用于case中设置提示信息
	 * */
	public void setHint(String hint){
		this.hint=hint;
	}
}
