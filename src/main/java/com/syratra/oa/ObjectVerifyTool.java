/*
 * Contract for checks on a submitted form: verify plus a key, a hint and a list of errors.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicModel;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public  interface ObjectVerifyTool {
	public boolean verify(HttpServletRequest request,HTMLBasicModel dataModel,Hashtable hs,Element ele);
	public String getKey();
	public void setKey(String key);
	public LinkedList getErrorList();
	public String getHint();
	public void setHint(String hint);
}
