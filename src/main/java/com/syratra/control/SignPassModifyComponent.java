/*
 * Fills in where the signature control is downloaded from. init replaces every #url# in the
 * codebase of the page's first element named iNetSignAture with the application base URL taken
 * from the request.
 */
package com.syratra.control;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 向印章修改用的页面提供印章控件所在的url
 */

public class SignPassModifyComponent extends HTMLBasicComponent{

    public SignPassModifyComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    public void init(HttpServletRequest request,Element e)throws Exception{
        setCodeBase(request);
    }

    private void setCodeBase(HttpServletRequest request) {
        Element webOfficeElem = (Element)(ExtendElement.findElements(getPage().getElement(),"name","iNetSignAture").get(0));
        String codeBase = webOfficeElem.getAttribute("codebase");
        codeBase = codeBase.replaceAll("#url#",getPath(request));
        webOfficeElem.setAttribute("codebase",codeBase);
    }

    private String getPath(HttpServletRequest request) {
        String result = "";
        String mHttpUrlName = request.getRequestURI();
        String mScriptName = request.getServletPath();
        result = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() +
                mHttpUrlName.substring(0,mHttpUrlName.lastIndexOf(mScriptName))+ "/";
        return result;
    }
}
