/*
 * Tree component that tags each link with its model node ID and points the link's onclick at a
 * point variable named after this tree.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.resource.ResourceTreeComponent;

import org.w3c.dom.Element;

public class PersonalTreeComponent extends ResourceTreeComponent{
	
	public PersonalTreeComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	/**
	 * Sets name to the node ID. Unless the trimmed onclick starts with "window", the first "point"
	 * in it becomes "point_" plus this tree's name; for a tree named left, "point=3" becomes
	 * "point_left=3".
	 */
	@SuppressWarnings("unchecked")
    protected void setTreeNode(Element treeLink,Element node, Object modelNode) throws Exception {
        String pointID = ((HTMLTreeModel)model).getID(modelNode);
       
        treeLink.setAttribute("name",pointID);
        String onclick = treeLink.getAttribute("onclick");
        onclick = onclick.trim();
        if(!onclick.startsWith("window")){
        	 onclick = onclick.replaceFirst("point","point_"+this.getName());
             treeLink.setAttribute("onclick",onclick);
        }
    }	
}
