/*
 * Form component that puts the logged-in user's ID into the person field. service reads the user
 * from the session, and updateElement runs after it to write the value.
 */
package com.syratra.htmlcomponent;

import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 说明：个人地址本表单，把当前登录用户的ID填入person域
 */
public class PersonalAddrListComponent extends HTMLFormComponent {
    public PersonalAddrListComponent(HTMLBasicComponent parent)
                              throws Exception {
        super(parent);
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
                 throws Exception {
        super.service(request,response);
        // The user is refreshed on every service call. If the session lacks loginUser, it is null
        // and updateElement throws.
        userName=(User)request.getSession().getAttribute("loginUser");
    }
    
    protected void updateElement()
                           throws Exception {
        super.updateElement();                       

        // Uses the first input inside the first person element.
        Element element=(Element)this.element.getElementsByTagName("person").item(0);
        Element sonElement=(Element)element.getElementsByTagName("input").item(0);
        
        String value=sonElement.getAttribute("value");
        
        // The existing value is discarded, so the field always ends up with the current user's ID.
        value = userName.getID();
        
        sonElement.setAttribute("value",value);
    }
    
    User userName=null;
}
