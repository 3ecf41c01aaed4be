/*
 * Checked-tree model for a person picker built on the organization tree, starting at the root
 * organization. Each node lists its users plus only those roles and organizations that have
 * children. init finds the opener component by the compid parameter and keeps its entity along
 * with the attrname parameter. setResult writes the picked value into that entity under that name.
 * setComponent must run before rendering, because setContextNode uses the component's name.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.user.OrganizationTreeModel;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class SelectPersonTreeModel extends OrganizationTreeModel implements HTMLCheckedTreeModel
{
    private static final long serialVersionUID = 901410295486814349L;
    private HTMLBasicComponent component = null;
    private Entity openerEntity = null;
	private String attrName = "";

	/**
	 *  初始化
	 * @see com.syratra.user.OrganizationTreeModel#init(javax.servlet.http.HttpServletRequest)
	 */
	public void init(HttpServletRequest request) throws Exception
	{
        String compId = request.getParameter("compid");
        HTMLBasicComponent openerComp = HTMLBasicComponent.getComponentByID(request, compId);
        // The opener's model entity is kept so setResult can write into it directly.
        openerEntity = (Entity)openerComp.getModel();
		attrName = request.getParameter("attrname");
	}

    /**
     * 获取根组织
     * @see com.syratra.user.OrganizationTreeModel#getRootNode()
     */
    public Object getRootNode() throws Exception
	{
		return EntityManager.getInstance().getRootOrganization();

	}

    /**
     *
     * @see com.syratra.user.OrganizationTreeModel#setComponent(com.syratra.htmlcomponent.HTMLBasicComponent)
     */
    public void setComponent(HTMLBasicComponent basicComponent)
    {
        component = basicComponent;
    }

    /**
     *
     * @see com.syratra.user.OrganizationTreeModel#getName(java.lang.Object)
     */
    public String getName(Object node) throws Exception
	{
		// Every node must have a name attribute, or this throws.
		return ((Resource)node).getAttributes().get("name").toString();
	}

    /**
     * 有下级节点时设置链接名称和点击事件
     */
    public void setContextNode(Element nodeLink, Object modelNode) throws Exception
    {
        // Only nodes with children get a link name and a rewritten click handler. Leaves keep the
        // template link unchanged.
        if (this.getChildNodes(modelNode).size() > 0)
        {
            String pointID = getID(modelNode);
            nodeLink.setAttribute("name", pointID);
            String onclick = nodeLink.getAttribute("onclick");
            // For example, with component name tree1, the first "point" in onclick becomes
            // "point_tree1".
            onclick = onclick.replaceFirst("point", "point_" + component.getName());
            nodeLink.setAttribute("onclick", onclick);
        }
    }

    /**
     * 获取节点下的用户，以及有下级的角色和组织
     * @see com.syratra.user.OrganizationTreeModel#getChildNodes(java.lang.Object)
     */
    public LinkedList getChildNodes(Object node) throws Exception
    {
        BasicResource res=(BasicResource) node;
        // Users come first, then roles, then organizations. The list returned for users is
        // extended in place.
        LinkedList result=res.getChildrenByType("user");
        result.addAll(getResOfHasChild(res.getChildrenByType("role")));
        result.addAll(getResOfHasChild(res.getChildrenByType("organization")));
        return result;
        
    }
    private LinkedList getResOfHasChild(LinkedList list)
    {
        LinkedList result=new LinkedList();
        Iterator iter=list.iterator();
        while(iter.hasNext())
        {
            BasicResource resource=(BasicResource) iter.next();
            // Roles and organizations with no children at all are dropped from the tree.
            if(resource.getAllChildrens().size()>0)
            {
                result.add(resource);
            }
        }
        return result;
    }
	
	

	/**
	 *
	 * @see com.syratra.htmlcomponent.HTMLCheckedTreeModel#getChecked(java.lang.Object)
	 */
	public boolean getChecked(Object o)
	{
		// No node is ever pre-checked.
		return false;
	}

	public void setResult(String value) throws Exception
	{
		// init must have run first, because openerEntity starts null.
		openerEntity.getAttributes().put(attrName, value);
	}

}
