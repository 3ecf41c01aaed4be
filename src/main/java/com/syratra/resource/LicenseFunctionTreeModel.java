/*
 * Supplies the function tree for the logged-in user. init collects the resources the user may
 * manage through license policies, both directly and through roles that list the user, and adds
 * their ancestors. It also picks the first child of the entity root whose type is "functiontree"
 * as the root. The tree component then walks from getRootNode through getChildNodes, which keeps
 * only nodes in that combined set, and asks for each node's name, icon, ID and link. init must run
 * before any node query, because it sets root, user and allResources.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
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

public class LicenseFunctionTreeModel implements HTMLTreeModel {
	private Resource root = null;
	/**
	 * Reassigned twice in init: first to the policy-based set, then to the list from getRes().
	 * Only the first value feeds allResources.
	 */
	public Collection resources = new LinkedList();// 当前用户能管理的资源
	public Collection notResources = new HashSet();// 当前用户不能管理的资源，是能管理的资源祖辈

	/**
	 * Union of manageable resources and their ancestors. getChildNodes filters every child list
	 * against it, so ancestors stay visible as path nodes leading down to manageable ones.
	 */
	public Collection allResources = new LinkedList();

	private User user;

	/*
	 * 初始化当前用户的资源，并查找功能树根节点
	 */
	public void init(HttpServletRequest request) throws Exception {
		// Expects the login step to have stored the User under the session key "loginUser"; both
		// getRes variants call methods on it.
		user = (User) request.getSession().getAttribute("loginUser");
		resources = getRes(user);// 用户的资源
		notResources = ResourceTool.getAllAncenstor(resources);
		allResources.addAll(resources);
		allResources.addAll(notResources);
		EntityManager entitymanager = (EntityManager) ManagerGroup
				.getManagerGroup().getManager("entity");
		Resource rt = entitymanager.getRoot();
		String type;
		Resource res;

		// Scans only the direct children of the entity root and stops at the first of type
		// "functiontree". If none matches, root stays null and getRootNode returns null.
		for (Iterator iter = rt.getChildren(); iter.hasNext();) {
			res = (Resource) iter.next();
			type = res.getType();
			System.out.println("type=" + type);
			if (type.equals("functiontree")) {
				root = res;
				break;
			}
		}
		// Runs after allResources is filled, so this list does not change which nodes
		// getChildNodes shows.
		resources = getRes();

		System.out.println("root=" + root);
	}

	/*
	 * 获取用户的无条件权限和有条件权限
	 */
	public Collection getRes(User user) throws Exception {
		// Resolves to LicensePolicyTool.getRights(Resource), which yields the targets of every
		// policy whose subject set includes the user. Each role under the entity root whose user
		// list contains this user adds its own targets to the same collection.
		Collection rs = LicensePolicyTool.getRights(user);// 无条件权限
		// 有条件权限
		LinkedList link = ((BasicResource) EntityManager.getInstance()
				.getRoot()).getSpecialResByType("role");
		for (Iterator iter = link.iterator(); iter.hasNext();) {
			Role role = (Role) iter.next();
			LinkedList list = role.getUsers();
			if (list.contains(user)) {
				rs.addAll(LicensePolicyTool.getRights(role));
			}
		}
		return rs;
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	}

	public Object getRootNode() throws Exception {
		return root;
	}

	public LinkedList getChildNodes(Object node) throws Exception {
		LinkedList children = Tools.iteratorToList(((Resource) node)
				.getChildren());
		// Keeps only children present in allResources. Order follows getChildren, because
		// retainAll removes entries from the built list in place.
		children.retainAll(allResources);
		return children;
	}

	public String getName(Object node) throws Exception {
		return (String) ((Resource) node).getAttributes().get("name");
	}

	public String getIcon(Object node) {
		String icon = (String) ((Resource) node).getAttributes().get("f_icon");
		// Nodes without an "f_icon" attribute fall back to the icon name "fc_default".
		if (icon == null) {
			icon = "fc_default";
		}
		return icon;
	}

	public String getID(Object node) throws Exception {
		return ((Resource) node).getID();
	}

	public Object getObject(String ID) throws Exception {
		EntityManager entitymanager = (EntityManager) ManagerGroup
				.getManagerGroup().getManager("entity");
		return entitymanager.getObject(ID);
	}

	public String getLink(Object node) throws Exception {
		// 从属性性中获取链接
		return (String) ((Resource) node).getAttributes().get("link");
	}

	public void setComponent(HTMLBasicComponent component) {
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	/**
	 * 在节点链接的onclick中填入功能ID
	 * 
	 * @throws Exception
	 */
	public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception {
		String onclick = nodeLink.getAttribute("onclick");
		String fid = ((BasicResource) modelNode).getID();
		// Only the first "functionid=" is completed. For example, onclick "open('x?functionid=')"
		// becomes "open('x?functionid=42')" for a node with ID 42.
		onclick = onclick.replaceFirst("functionid=", "functionid=" + fid);
		nodeLink.setAttribute("onclick", onclick);
	}

	public LinkedList getRes() throws Exception {
		// Starts from the user's own getResourceTreeByRight list and appends the same call's
		// result for each role containing the user. Roles are found among the root's special
		// resources of type "role".
		LinkedList rs = user.getResourceTreeByRight();
		// 有条件权限
		LinkedList link = ((BasicResource) EntityManager.getInstance()
				.getRoot()).getSpecialResByType("role");
		for (Iterator iter = link.iterator(); iter.hasNext();) {
			Role role = (Role) iter.next();
			LinkedList list = role.getUsers();
			if (list.contains(user)) {
				rs.addAll(role.getResourceTreeByRight());
			}
		}
		return rs;
	}

	public boolean hasChilds(Object obj) {

		Resource res = (Resource) obj;
		// Checks the raw children, not the allResources filter, so a node can report children even
		// when getChildNodes returns an empty list for it.
		return res.getChildren().hasNext();
	}
}
