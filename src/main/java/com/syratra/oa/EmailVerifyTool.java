/*
 * Checks the form of an email address with a few string rules and records the field's display name
 * ("cname" attribute) for each failure. Failed names accumulate in a list that getErrorList
 * exposes, and nothing here clears it between calls.
 */
package com.syratra.oa;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/** 对邮件地址合法性的一个简单判断。
 *
 */
public class EmailVerifyTool implements VerifyTool {

	/**
	 * Stored and returned only; verify never reads it.
	 */
	private String key;
	/**
	 * Collects the "cname" of each field that failed, across every call on this instance.
	 */
	protected LinkedList list = new LinkedList();
	private String hint  = "Email格式不正确.";
/**
 * 邮件地址不能含有@.这样的字符串
 * 邮件地址不能以@或者.开头
 * 邮件地址不能以.或者@结束
 * 邮件地址必须含有@和.字符
 */
	 public boolean verify(HttpServletRequest request,Element element,String value) {
		 // A null value counts as a failure, whereas an empty string is accepted without checks.
		 if(value == null){
				list.add(element.getAttribute("cname"));
				return false;
			}

		 //值为""的情况，直接返回，不做检查。
			if(value.equals("")){
				return true;
			}
	        if ( ( (value.indexOf("@.") == -1) && (value.indexOf(".@") == -1))) {
	            if (!value.startsWith("@") && (!value.startsWith("."))) {
	                if (!value.endsWith(".") && (!value.endsWith("@"))) {
	                    // Only the presence of each character is tested, so an address with two
	                    // "@" or with the dot before the "@" can still pass.
	                    if (!( (value.indexOf("@") == -1) || (value.indexOf(".") == -1))) {
	                        return true;
	                    }
	                    else{
	    					list.add(element.getAttribute("cname"));
	                    	return false;
	                    }
	                }
	                else{
						list.add(element.getAttribute("cname"));
	                	return false;
	                }
	            }
	            else{
					list.add(element.getAttribute("cname"));
	            	return false;
	            }
	        }
	        else{
					list.add(element.getAttribute("cname"));
	        		return false;
	        }
	    }

   public String getKey() {
       return key;
   }

   public void setKey(String key) {
       this.key = key;
   }

   /**
    * Returns the live list rather than a copy, so changes a caller makes are visible to later
    * checks.
    */
   public LinkedList getErrorList() {
		return list;
	}

	public String getHint() {
	  return hint;
	}
	public void setHint(String hint){
		this.hint = hint;
	}

}
