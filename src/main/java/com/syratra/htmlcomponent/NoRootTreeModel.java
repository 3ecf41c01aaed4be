/*
 * Presents a fixed two-level tree over resources from the entity manager. The root comes from the
 * entity manager, and lookup by ID goes through the same manager. Parentless nodes list their
 * childbank resources, and childbank nodes list their productprocess resources. Display names are
 * resource paths, and icons come from the f_icon attribute.
 */
package com.syratra.htmlcomponent;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class NoRootTreeModel implements HTMLTreeModel {
    public void init(HttpServletRequest request)
              throws Exception {
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
                 throws Exception {
    }

    public Object getRootNode() throws Exception {
        EntityManager entitymanager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
        return entitymanager.getRoot();
    }

    public LinkedList getChildNodes(Object node) throws Exception{
        LinkedList temp=new LinkedList();

        // A node without a parent is treated as the top and lists its childbank resources.
        if(((Resource)node).getParent()==null)
            temp = ((BasicResource)node).getSpecialResByType("childbank");
        else{
            String type=((Resource)node).getType();

            // Only childbank nodes have children here. Any other type returns the empty list, so
            // it is drawn as a leaf.
            if(type.equals("childbank"))
                temp = ((BasicResource)node).getSpecialResByType("productprocess");
        }

        return temp;
    }

    public String getName(Object node) throws Exception {
        // The resource path, not a short name, is the displayed text.
        return ((BasicResource)node).getPath();
    }

    public String getID(Object node) throws Exception {
        return ((Resource)node).getID();
    }

    public Object getObject(String ID ) throws Exception {
        EntityManager entitymanager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
        return entitymanager.getObject(ID);
    }

    public String getLink(Object node) throws Exception {
        // Returns the resource's link attribute, or null when it has none.
        return (String)((Resource)node).getAttributes().get("link");
    }

    public void setComponent(HTMLBasicComponent component) {
    }

    public void updatePageElement(HTMLBasicComponent c)
                           throws Exception {
    }
    
    public void setContextNode(Element nodeLink,Object modelNode) throws Exception {

    }

   public boolean hasChilds(Object obj)
   {
       Resource res = (Resource)obj;
       // This checks the resource's own children, which can differ from what getChildNodes returns
       // for the same node.
       return res.getChildren().hasNext(); 
   }

    public String getIcon(Object node) {
        String icon=(String)((Resource)node).getAttributes().get("f_icon");
        
        // Resources without f_icon fall back to fc_default, which the tree component substitutes
        // into image sources.
        if(icon==null) icon= "fc_default";
        
        return icon;
    }
}
