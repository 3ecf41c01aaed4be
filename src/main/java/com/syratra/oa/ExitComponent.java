/*
 * Handles logout. On a request with exit=true, it marks the session's logged-in user as having
 * left, then sends a script that opens close.html and closes the parent window.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExitComponent extends HTMLBasicComponent{
	public ExitComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
		   throws Exception{
		String exit = request.getParameter("exit");
		if(exit != null && exit.equals("true")){
			User user = (User)request.getSession().getAttribute("loginUser");
			// Without a user in the session, only the window-closing script is sent.
			if (user != null){
				String userid = user.getID();
				this.getPage().setUserLeft(userid);
			}
			this.getPage().showMessage(
				"window.open('close.html','newpage');window.parent.close();");
		}
	}
}
