/*
 * Verify tool that rejects a new user once the user count reaches the fixed limit, and records the
 * element's cname in its error list.
 */
package com.syratra.oa;

import com.syratra.EntityManager;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class UserSumVerifyTool implements VerifyTool{
    protected String key;
	protected LinkedList list = new LinkedList();
	/**
	 * Built from the limit when the object is created, giving 为 5000 人。 until setHint replaces it.
	 */
	private String hint = "为 "+getMaxUserNumber()+" 人。";


	public boolean verify(HttpServletRequest request, Element element, String value) {
		int max= getMaxUserNumber();
		int now = getCurrentUserNum();
		// With max 5000 the check fails when now+1 exceeds 4999, so a current count of 4999 or
		// more is rejected.
		if(now+1 > max -1){
			list.add(element.getAttribute("cname"));
			return false;
		}
		return true;
	}
	private int getMaxUserNumber(){
		return 5000;
	}
	private int getCurrentUserNum(){
		LinkedList list=EntityManager.getInstance().getUsers();
		return list.size();		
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
