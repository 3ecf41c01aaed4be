/*
 * Checks a phone number field: an empty value passes, otherwise it must have exactly the length
 * given by the element's length attribute and start with 13, so with length 11 a number starting
 * 139 passes and one starting 159 fails. Each failure adds the field's cname to an error list that
 * keeps growing across calls.
 */
package com.syratra.oa;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class HandsetNumVerifyTool implements VerifyTool{

	protected String key;
	
	private String hint="长度不符合要求或号码不正确.";
	
	protected LinkedList list=new LinkedList();
	
	public boolean verify(HttpServletRequest request, Element element, String value) {
		// The length attribute is parsed before the empty check, so a missing or non-numeric
		// length throws NumberFormatException even for an empty value.
		int length = this.getLength(element);
		
		if(value==null||value.equals("")){
			//如果为空,可以提交
			return true;
		}
		if(value.length()!=length){
			list.add(element.getAttribute("cname"));
			return false;
		}else{
			if(!value.startsWith("13")){
				list.add(element.getAttribute("cname"));
				return false;
			}else{
				return true;
			}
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
	private int getLength(Element e){
		return Integer.parseInt(e.getAttribute("length"));
	}
	
	/**用于case中设置提示信息
	 * */
	public void setHint(String hint){
		this.hint=hint;
	}

}
