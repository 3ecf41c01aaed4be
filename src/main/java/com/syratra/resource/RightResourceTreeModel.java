/*
 * Shows only the resources the logged-in user holds rights on, plus their ancestors so the tree
 * stays connected. service computes the owned set, the ancestors outside it and their union;
 * hasChilds, getChildNodes and getObject then see only that union, and setContextNode strips the
 * click handler from ancestor-only nodes. setComponent must run before service, which casts the
 * component to a tree component to expand the root.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * RightResourceTreeModel类是另外一种资源树的显示方式，只显示用户拥有权限的资源节点及其祖先节点，
 * 用户不拥有的祖先节点不可点击。
 * 
 */
public class RightResourceTreeModel implements HTMLTreeModel {

	/**
     * 标识用户拥有的资源节点
     */
    public Collection resources=new LinkedList();
    
    /**
     * 标识用户没有的资源节点
     */
    public Collection notResources=new HashSet();	
    
    /**
     * 显示的所有资源节点
     */
    public Collection allResources=new LinkedList();	
    
	protected Resource root = null;

	protected HTMLBasicComponent treeComponent;


	public void init(HttpServletRequest request) throws Exception {


	}

	/**
	 * 获得资源的合集
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public Collection getRes(User user) throws Exception
	{
		// Resources the user holds rights on come from LicensePolicyTool first; each role under
		// the root whose user list holds this user adds its own into the same collection.
		Collection rs=LicensePolicyTool.getRights(user);
		LinkedList link=((BasicResource)EntityManager.getInstance().getRoot()).getSpecialResByType("role");
		for(Iterator iter=link.iterator();iter.hasNext();)
		{
			Role role=(Role)iter.next();
			LinkedList list=role.getUsers();
			if(list.contains(user))
			{
				rs.addAll(LicensePolicyTool.getRights(role));
			}
		}
		return rs;
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		User user=(User)request.getSession().getAttribute("loginUser");
		this.resources=this.getRes(user);
		
		// Ancestors already owned are left out, so a node in both sets stays clickable.
		this.notResources=ResourceTool.getAllAncenstor(resources);
		// allResources is rebuilt on every service call from the current user's rights.
		this.allResources.clear();
		this.allResources.addAll(resources);
		this.allResources.addAll(notResources);
		
		EntityManager entitymanager = (EntityManager) ManagerGroup
				.getManagerGroup().getManager("entity");
        
		// The root is always expanded, whether or not the user owns it.
		root = entitymanager.getRoot();
		((HTMLTreeComponent) treeComponent).getExpandNodes().add(root);		
		
	}

	/**
	 * 判断当前节点是否有子节点
	 * 
	 * @param obj -
	 *            当前节点
	 * @return 当前节点是否有子节点
	 */
	public boolean hasChilds(Object obj) {
		Resource res = (Resource) obj;

		// A node counts as having children only if at least one child is visible, so a branch of
		// unowned leaves shows as a leaf.
		for (Iterator iter = res.getChildren(); iter.hasNext();) {
			if (this.allResources.contains(iter.next())) {
				return true;
			}
		}
		return false;
	}

	public Object getRootNode() throws Exception {
		return this.root;
	}

	public LinkedList getChildNodes(Object node) throws Exception {
		
		LinkedList children = Tools.iteratorToList(((Resource) node).getChildren());
		
		// Filtering keeps the original child order.
		children.retainAll(this.allResources);
	
		return children;
	}

	public String getName(Object node) throws Exception {
		return (String) ((Resource) node).getAttributes().get("name");
	}

	public String getID(Object node) throws Exception {
		return ((Resource) node).getID();
	}

	public Object getObject(String ID) throws Exception {
		
		// Lookup covers only visible nodes; an ID outside them yields null.
		for(Iterator iter=this.allResources.iterator();iter.hasNext();)
		{
			Resource item=(Resource)iter.next();
			if(item.getID().equals(ID))
		    {
				return item;
			}
		}		
		return null;
	}

	public String getLink(Object node) throws Exception {
		return (String) ((Resource) node).getAttributes().get("link");
	}

	/**
	 * 设置树的宿主的方法
	 * 
	 * @param component -
	 *            当前页面构件对象
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.treeComponent = component;

	}

	/**
	 * 更新页面元素
	 * 
	 * @param c -
	 *            当前页面构件对象
	 * @throws Exception
	 *             如果更新失败抛出异常
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

	public String getIcon(Object node) {
		String icon=(String)((Resource)node).getAttributes().get("f_icon");
		if(icon==null)
		{
			// Nodes without an f_icon attribute get the default icon.
			icon="fc_default";
		}
		return icon;
	}

	/**
	 * 用户不拥有的节点去掉点击链接
	 * 
	 * @param nodeLink -
	 *            树节点标签
	 * @param modelNode -
	 *            当前节点对象
	 * @throws Exception
	 */
	public void setContextNode(Element nodeLink, Object modelNode) throws Exception {
		// Only ancestor-only nodes lose their handler; owned nodes keep whatever link the template
		// gave them.
		if(this.notResources.contains(modelNode))
		{
			nodeLink.removeAttribute("onclick");
		}
	}
}
