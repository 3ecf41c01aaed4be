/*
 * Shows or removes forum tree buttons depending on whether a user is logged in. init reads the
 * forum grade from the session and the node id from the "point" parameter, and service sets
 * islogin when the session user has a non-null id. updateElement then puts the escaped node id
 * into each "treebuttons" element's onclick, or removes those elements for guests.
 */
package com.syratra.website.forum;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeButtonsComponent;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ForumManagerComponent extends HTMLTreeButtonsComponent {
	private boolean islogin=false;
	/**
	 * The default is the text "null", so without a "point" parameter the scripts receive the
	 * literal null.
	 */
	private String nodeID="null";
    String forumGarde="guest";//游客等级
	private User user;

	public ForumManagerComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		forumGarde=(String)request.getSession().getAttribute("forumgarde");
        String id=request.getParameter("point");
		if (id!=null) {
			this.nodeID=id;
		}
    }
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception {
		user = (User) request.getSession().getAttribute("loginUser");
		// A session user whose ID is null counts as a guest, and islogin keeps its false default.
		if(user.getID()!=null)
		{
			islogin=true;
		}
	}
	
	protected void updateElement() throws Exception {
		this.dealElements.clear();
        this.dealElements = ExtendElement.findElementsOfAttr(element,"treebuttons");
        for (int i=0;i<this.dealElements.size();i++) {
        	Element dealElement=(Element)this.dealElements.get(i);
    		if (islogin) {
    			String value=dealElement.getAttribute("onclick");
    			dealElement.setAttribute("onclick",value.replace("nodeid",escapeScript(this.nodeID)));
    		} else {
    			dealElement.getParentNode().removeChild(dealElement);
    		}
        }
	}

	private static String escapeScript(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
