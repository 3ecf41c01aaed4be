/*
 * Builds the resource tree shown by a checked-tree HTML component. init must run after
 * setComponent, because it reads the component's page attributes. It looks up the logged-in user
 * from the session. When a righttype attribute is given, it keeps the set of resources the user
 * holds that right on. It then picks the root from the initroot and resourcetype attributes,
 * falling back to the entity manager's root. getChildNodes walks each listed type in order and
 * trims the children to that rights set, while no node is ever reported as checked.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTreeModel;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ExtendsResourceTreeModel extends ResourceTreeModel implements
		HTMLCheckedTreeModel
{

	/**
	 * Resource type names parsed from the resourcetype attribute. Their order is the order
	 * children come back in, and the first entry is the type used to look up initroot by name.
	 */
	protected LinkedList typeList = new LinkedList();

	protected User user = null;

	/**
	 * Null unless righttype is non-empty; while null, getChildNodes applies no rights filter.
	 */
	private Collection resources;

	protected Resource root = null;

	protected HTMLBasicComponent component;

	public void init(HttpServletRequest request) throws Exception
	{
		// The session must hold loginUser or toString throws, and get(0) needs at least one User
		// with that name.
		String username = request.getSession().getAttribute("loginUser")
				.toString();
		user = (User) EntityManager.getInstance().getObjects(
				"com.syratra.user.User", "name", username).get(0);
		String righttype = component.getElement().getAttribute("righttype");
		if (righttype != null && !righttype.equals(""))
		{
			resources = LicensePolicyTool.getResourcesOfUser(user, righttype);
		}

		String initroot = component.getElement().getAttribute("initroot");
		String resourcetype = component.getElement().getAttribute("resourcetype");
		typeList = Tools.stringToLinkedList(resourcetype);
		// initroot is only used when at least one type is listed, because the name lookup reads
		// typeList.get(0).
		if (initroot != null && !initroot.equals("") && typeList.size() > 0)
		{
			root = getRootNodeForPageAtt(initroot);
			if (root == null)
			{
				root = EntityManager.getInstance().getRoot();
			}
		} else
		{
			root = EntityManager.getInstance().getRoot();
		}
	}

	/**
	 * Tries initroot first as a name of the first type, then as an entity ID. A Resource found by
	 * ID replaces the name match, and a non-Resource ID result leaves the name match, which may be
	 * null.
	 */
	private Resource getRootNodeForPageAtt(String initroot)
	{
		Resource result = null;
		result = getRootNodeForInitCname(initroot);
		Object obj = EntityManager.getInstance().getObject(initroot);
		if (obj instanceof Resource)
		{
			result = (Resource) obj;
		}
		return result;
	}

	private Resource getRootNodeForInitCname(String initroot)
	{
		Hashtable ht = new Hashtable();
		ht.put("name", initroot);
		ht.put("resourcetype", typeList.get(0));
		return EntityManager.getInstance().getResourceFromNameAndType(ht);
	}

	public void service(HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception
	{
	}

	public Object getRootNode() throws Exception
	{
		return root;
	}

	/**
	 * An empty typeList gives an empty list, and children of types not listed are never returned.
	 */
	public LinkedList getChildNodes(Object node) throws Exception
	{
		LinkedList result = new LinkedList();
		BasicResource resource = (BasicResource) node;
		Iterator iter = typeList.iterator();
		Collection coll;
		while (iter.hasNext())
		{
			coll = resource.getChildrenByType((String) iter.next());
			// 权限的处理
			if (resources != null)
				coll.retainAll(resources);
			result.addAll(coll);
		}
		return result;
	}

	public String getName(Object node) throws Exception
	{
		// Null when the resource has no name attribute.
		return (String) ((Resource) node).getAttributes().get("name");
	}

	public String getID(Object node) throws Exception
	{
		return ((Resource) node).getID();
	}

	public Object getObject(String ID) throws Exception
	{
		// Resolves through the "entity" manager of ManagerGroup rather than
		// EntityManager.getInstance.
		EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup()
				.getManager("entity");

		return entitymanager.getObject(ID);
	}

	public String getLink(Object node) throws Exception
	{
		return (String) ((Resource) node).getAttributes().get("link");
	}

	public void setComponent(HTMLBasicComponent c)
	{
		this.component = c;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{

	}

	public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception
	{
	}

	/**
	 * Counts children of every type, without the typeList or rights filter that getChildNodes
	 * applies.
	 */
	public boolean hasChilds(Object obj)
	{
		Resource res = (Resource) obj;
		// 如果有子节点，返回真

		return res.getChildren().hasNext();
	}

	public boolean getChecked(Object obj)
	{
		return false;
	}

	public void setResult(String value) throws Exception


	{

	}
}
