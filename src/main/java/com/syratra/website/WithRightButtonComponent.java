/*
 * Keeps elements carrying a "withright" attribute only when the logged-in user, or one of the
 * user's roles, holds a right on some resource of type "function"; otherwise updateElement removes
 * them. init reads the session user and calls setRight unless the user's "name" attribute is "过客".
 * With no session user or with that name, hasRight stays false.
 */
package com.syratra.website;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.Resource;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class WithRightButtonComponent extends HTMLBasicComponent{
  private User user = null;
  private boolean hasRight = false;
  private LinkedList dealElements = new LinkedList();
  public WithRightButtonComponent(HTMLBasicComponent parent) throws Exception{
    super(parent);
  }
  public void init(HttpServletRequest request,Element e) throws Exception{
    super.init(request,e);
    user = (com.syratra.user.User)request.getSession().getAttribute("loginUser");
    if (user==null){
      return;
    }
    if (!user.getAttributes().get("name").equals("过客")){
      setRight();
    }
  }
  /**
   * Checks the user's own resources first, then each role's, skipping null entries and stopping at
   * the first "function" resource. If none is found, hasRight is left as it was.
   */
  protected void setRight() throws Exception{
    LinkedList list = user.getResourcesByRight();
    Resource res = null;
    for (int i=0;i<list.size();i++){
      res = (Resource)list.get(i);
      if (res!=null){
        if (res.getType().equals("function")){
          hasRight = true;
          return;
        }
      }
    }
    LinkedList roles = user.getRoles();
    for (int i=0;i<roles.size();i++){
      Role role = (Role)roles.get(i);
      list = role.getResourcesByRight();
      for (int j=0;j<list.size();j++){
        res = (Resource)list.get(j);
        if (res!=null){
          if (res.getType().equals("function")){
            hasRight = true;
            return;
          }
        }
      }
    }
  }
  protected void updateElement() throws Exception{
    dealElements.clear();
    // The lookup starts from this component's element, and each match is detached from its own
    // parent.
    dealElements = ExtendElement.findElementsOfAttr(element,"withright");
    for (int i=0;i<dealElements.size();i++){
      Element dealElement = (Element)dealElements.get(i);
      if (!hasRight){
        dealElement.getParentNode().removeChild(dealElement);
      }
    }
  }
}
