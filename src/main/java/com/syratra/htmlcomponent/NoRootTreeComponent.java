/*
 * Draws the same tree as its parent class but leaves the root out, so the first-level nodes appear
 * as top-level entries.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class NoRootTreeComponent extends HTMLMainPageTreeComponent {
    public NoRootTreeComponent(HTMLBasicComponent parent)
                        throws Exception {
        super(parent);
    }

    public void init(HttpServletRequest request, Element e)
              throws Exception {
        super.init(request,e);
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
                 throws Exception {
        super.service(request,response);
    }


    protected void updateElement()
                           throws Exception {
        ExtendElement.removeNodes(element,"description");

        Object modelRootObject=((HTMLTreeModel)model).getRootNode();

        if(modelRootObject!=null) {
            // Starting at level -1 gives the root no indent and lowers every descendant one step,
            // so first-level nodes are drawn with no indent.
            createElement(element,modelRootObject,-1);
            Element des=(Element)element.getElementsByTagName("description").item(0);
            // The root's element is always the first child here because it has no indent before
            // it; removing it leaves only its descendants.
            des.removeChild(des.getFirstChild());
        }
    }
}
