/*
 * Feeds a menu component with the logged-in user's functions. service must run first: it takes
 * loginUser from the existing session and has that user load its functions, and then roots,
 * children, names and links all come from that user. Without a session, getSession(false) returns
 * null and service throws.
 */
package com.syratra.user;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLMenuModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FunctionMenuModel implements HTMLMenuModel{
	private User user = null;
	public void init(HttpServletRequest request) throws Exception {
		
	}
	
	public void service(HttpServletRequest request,
			HttpServletResponse response) {
		user = (User)request.getSession(false).getAttribute("loginUser");
		user.loadFunctions();
	}

	public LinkedList getRootNodes() throws Exception {
		return user.getRootFunctions();
	}

	public LinkedList getChildNodes(Object node) throws Exception {
		return user.getChildFunctions((Function)node);
	}

	public String getName(Object node) throws Exception {
		return (String)((Function)node).getAttributes().get("name");
	}

	public String getLink(Object node) throws Exception {
		return (String)((Function)node).getAttributes().get("link");
	}

	public void setComponent(HTMLBasicComponent component) {
		
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		
	}

}
