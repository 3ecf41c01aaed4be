/*
 * Shows the logged-in user's name inside the component. init reads the user from the session
 * attribute loginUser, and updateElement writes that user's name as text into the user element.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class HTMLUserComponent extends HTMLBasicComponent {
    public HTMLUserComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    public void init(HttpServletRequest request, Element e) throws Exception {
        super.init(request, e);
        
        // If the session holds no loginUser, the field stays null and updateElement fails when it
        // calls getName.
        this.loginUser=(User)request.getSession().getAttribute("loginUser");
    }

    protected void updateElement() throws Exception {
        // Takes the first element that ExtendElement.findElementsByTagName finds for tag user with
        // name user; get(0) throws if there is none.
        Element userElement = (Element) ExtendElement.findElementsByTagName(this.getElement(),
                                                                            "user",
                                                                            "name",
                                                                            "user").get(0);

        Text text = getPage().getDocument().createTextNode(this.loginUser.getName());
        ExtendElement.replaceElementContext(userElement, text);
    }
    
    private User loginUser=null;
}
