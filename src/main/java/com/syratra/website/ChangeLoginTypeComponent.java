/*
 * Switches the image of the first element named logintype between the login and logout pictures,
 * depending on the session user's islogin attribute.
 */
package com.syratra.website;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ChangeLoginTypeComponent extends HTMLBasicComponent {

	public ChangeLoginTypeComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Element e=null;
		// The user must be in the session whenever the logintype element exists, since its
		// attributes are read without a null check.
		User u = (User) request.getSession().getAttribute("loginUser");
		LinkedList list =  ExtendElement.findElements(element, "name", "logintype");
		if(list.size() > 0){
			e = (Element) list.get(0);
			String islogin = (String) u.getAttributes().get("islogin");
			// Only the exact value "false" shows the login image; a missing or any other value
			// shows the logout image.
			if (islogin!=null && islogin.equals("false")){
				e.setAttribute("src","../images/login.gif");
			}else{
				e.setAttribute("src","../images/loginout.gif");
			}
		}
	}
}
