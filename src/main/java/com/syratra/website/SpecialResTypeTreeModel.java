/*
 * Builds a resource tree whose children are only the special resources of the type named by the
 * component element's resourcetype attribute.
 */
package com.syratra.website;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.BasicResource;
import com.syratra.resource.ResourceTreeModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class SpecialResTypeTreeModel extends ResourceTreeModel
{

    private String type = null;
    private HTMLBasicComponent com = null;

    public SpecialResTypeTreeModel()
    {
        super();
    }

    public void init(HttpServletRequest request) throws Exception
    {
        super.init(request);
        // Uses the component stored by setComponent, which therefore has to be called before init.
        type = com.getElement().getAttribute("resourcetype");
    }

    public LinkedList getChildNodes(Object node) throws Exception
    {
        // Returns a new list copied from the resource's matches for the stored type.
        return new LinkedList(((BasicResource)node).getSpecialResByType(type));
    }

    public void setComponent(HTMLBasicComponent c)
    {
        super.setComponent(c);
        com = c;
    }

}
