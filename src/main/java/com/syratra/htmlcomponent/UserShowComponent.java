/*
 * Looks up the User whose id is the request's point parameter and writes its name and ename into
 * the value attribute of the first elements whose name attribute is name and ename; when no user
 * is found the fields are left unchanged.
 */
package com.syratra.htmlcomponent;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 把用户名显示在界面上
 */
public class UserShowComponent extends HTMLBasicComponent {
	public UserShowComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);

		String userID = request.getParameter("point");
		User user = (User) EntityManager.getInstance().getObject(userID);
		if (user != null) {
			user.getEName();
			user.getName();
			replaceElement("name", user.getName());
			replaceElement("ename", user.getEName());
		}
	}
	private Element getEle(String value) {
		return (Element) ExtendElement.findElements(
				element, "name",value).get(0);

	}

	private void replaceElement(String element, String value) {
		Element e = getEle(element);
		e.setAttribute("value", value);

	}
}
