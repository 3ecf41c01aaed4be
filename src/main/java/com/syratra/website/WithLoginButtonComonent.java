/*
 * Removes elements carrying a "withlogin" attribute under this component's element when the
 * session user has no ID. service sets islogin, and updateElement prunes afterwards, so service
 * must run before updateElement for a logged-in user to keep them.
 */
package com.syratra.website;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class WithLoginButtonComonent extends HTMLBasicComponent {
  private boolean islogin = false;
  private LinkedList dealElements = new LinkedList();
  public WithLoginButtonComonent(HTMLBasicComponent parent) throws Exception {
    super(parent);
  }
  public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
    User user = (User)request.getSession().getAttribute("loginUser");
    // Nothing here sets islogin back to false, so once set it stays true for this instance.
    if (user.getID()!=null){
      islogin = true;
    }
  }
  protected void updateElement() throws Exception{
    dealElements.clear();
    dealElements = ExtendElement.findElementsOfAttr(element,"withlogin");
    for (int i=0;i<dealElements.size();i++){
      Element dealElement = (Element)dealElements.get(i);
      if (!islogin){
        dealElement.getParentNode().removeChild(dealElement);
      }
    }
  }
}
