/*
 * Adds visibility control: an action parameter of isinheritfalse or cancelfiltrate hides the
 * component's element, filtrate removes its inline style, and a missing, empty or other action
 * leaves it unchanged.
 */
package com.syratra.resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FiltrateTreeModelA extends FiltrateTreeModel {
	public void service(HttpServletRequest request, HttpServletResponse response) throws
    Exception {
    super.service(request, response);
    String action = request.getParameter("action");
    if (action == null || action.equals(""))
      return;
    if(action.equals("isinheritfalse") || action.equals("cancelfiltrate"))
        component.getElement().setAttribute("style", "display:none");
    else if(action.equals("filtrate"))
        component.getElement().removeAttribute("style");  
    
  }
}
