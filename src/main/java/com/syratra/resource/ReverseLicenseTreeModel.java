/*
 * Extends the resource tree so each node's click handler carries both that node's ID and the ID of
 * a resource named by the request.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.oa.ExtendsResourceTreeModel;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ReverseLicenseTreeModel extends ExtendsResourceTreeModel {

    Resource byResource;
    
    public void init(HttpServletRequest request) throws Exception
    {
        super.init(request);
        String resourceid = request.getParameter("resourceid");
        if(resourceid != null)
            byResource = (Resource)EntityManager.getInstance().getObject(resourceid);
    }


    public void setContextNode(Element node, Object modelNode) throws Exception {
        if( byResource != null)
        {
            String onclick = node.getAttribute("onclick"); 
            // Placeholders are filled before the parent model handles the node.
            onclick = onclick.replaceAll("#resourceid#", ((Resource)modelNode).getID());
            onclick = onclick.replaceAll("#id#", byResource.getID());
            node.setAttribute("onclick", onclick);
        }
        super.setContextNode(node, modelNode);
    }
}
