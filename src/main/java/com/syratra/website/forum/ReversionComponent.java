/*
 * Table component whose init, after the base setup, appends the page name to the element's action
 * attribute, so an action ending in "page=" becomes "page=" followed by that name.
 */
package com.syratra.website.forum;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ReversionComponent extends HTMLTableComponent{
        
        public ReversionComponent(HTMLBasicComponent parent)
                throws Exception {
            super(parent);
          
        }
        public void init(HttpServletRequest req, Element element)
                throws Exception {
            super.init(req,element);
            String action=this.getElement().getAttribute("action");
            action+=this.getPage().getName();
            this.getElement().setAttribute("action",action);
        }
       
}
