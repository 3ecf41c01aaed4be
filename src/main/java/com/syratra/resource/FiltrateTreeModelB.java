/*
 * Variant of the filtered tree driven by a second set of parameters: service hides the element for
 * isinherit2false or cancelfiltrate2 and shows it again for filtrate2, and init reads the root ID
 * from point.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLTreeComponent;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FiltrateTreeModelB extends FiltrateTreeModel{
	public void service(HttpServletRequest request, HttpServletResponse response) throws
    Exception {
    super.service(request, response);
    String action = request.getParameter("action");
    // The parent's service does nothing, so a missing or empty action ends the request without any
    // change.
    if (action == null || action.equals(""))
      return;
    if(action.equals("isinherit2false") || action.equals("cancelfiltrate2"))
        component.getElement().setAttribute("style", "display:none");
    else if(action.equals("filtrate2"))
        component.getElement().removeAttribute("style");
  }
	/**
	 * Repeats the parent's gathering of permitted resources and ancestors instead of calling
	 * super.init, so both copies must change together; setComponent must still come first.
	 */
	public void init(HttpServletRequest request) throws Exception{
    User user = (User) request.getSession().getAttribute("loginUser");
    resources = getRes(user);
    notResources = ResourceTool.getAllAncenstor(resources);
    allResources.addAll(resources);
    allResources.addAll(notResources);

    // Without a point parameter the root stays null.
    String byResourceid = request.getParameter("point");
    if (byResourceid != null) {
      resource = (Resource)EntityManager.getInstance().getObject(byResourceid);
      ( (HTMLTreeComponent) component).getExpandNodes().add(resource);
      ( (HTMLTreeComponent) component).getExpandNodes().addAll(resource.
          getChildrensNoLeaf());
    }
  }
}
