/*
 * Drives a checked tree used to grant rights to one target resource. setComponent must come before
 * init, which reads the element's resourcetype attribute to choose the root and the types to show,
 * and service loads the target from the id request parameter. Each resource node lists RightNode
 * entries, one for each right type registered for its resource type, followed by children filtered
 * by type. getChecked marks what the target already holds, and setResult toggles each submitted
 * right on the target and saves it.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.RightTypeManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class GrantTreeModel implements HTMLCheckedTreeModel {
	private HTMLBasicComponent component = null;
	protected Resource root;
	/**
	 * Types parsed from resourcetype; an empty list means getChildNodes shows all direct children.
	 */
	protected LinkedList types = new LinkedList();
	/**
	 * Target resource whose rights are shown and edited; it is set only by service.
	 */
	private Resource resource = null;

	public GrantTreeModel() {
	}

	public void init(HttpServletRequest request) throws Exception {
		this.setResourceTypeAndRoot();
	}

	/**
	 * Reads the resource types from the component's element and picks the
	 * tree root accordingly.
	 */
	private void setResourceTypeAndRoot() throws Exception {
		EntityManager entitymanager = (EntityManager) ManagerGroup
				.getManagerGroup().getManager("entity");
		// A single type selects that type's own root, except that the raw string user selects the
		// entity root; several types, or a missing or empty attribute, also use the entity root.
		String type = component.getElement().getAttribute("resourcetype");
		if (type != null && !type.equals("")) {
			this.types = Tools.stringToLinkedList(type);
			if (this.types.size() == 1) {
				if (type.equals("user"))
					this.root = entitymanager.getRoot();
				else
					this.root = entitymanager.getGivenResourceRoot(type);
				return;
			} else
				this.root = entitymanager.getRoot();
		} else
			this.root = entitymanager.getRoot();
	}

	public Object getParentNodes(Object node) throws Exception {
		Object parentNode = null;
		if (node instanceof Resource) {
			BasicResource res = (BasicResource) node;
			// RightNode and other objects have no parent here and yield null.
			parentNode = res.getParent();
		}
		return parentNode;
	}

	public LinkedList getChildNodes(Object node) throws Exception {
		LinkedList result = new LinkedList();
		if (node instanceof Resource) {
			BasicResource res = (BasicResource) node;

			/* 加入node下该类型权限的节点 */
			result.addAll(this.getRightsNodes(node));

			if (this.types.size() != 0) {
				Iterator iter = this.types.iterator();
				while (iter.hasNext()) {
					String type = (String) iter.next();
					// For user, the node's user, organization, ou and role children are added,
					// then the entity fetched by the fixed ID is removed; if that lookup throws,
					// rs stays null and nothing matching it is removed.
					if (type.equals("user")) {
						Resource rs = null;
						String id = "2570965";
          					try{
            						rs = (Resource) EntityManager.getInstance().getObject(id);
          					}catch(Exception e){
						}
          					id = "2570895";
          					result.addAll(res.getChildrenByType("user"));
          					result.addAll(res.getChildrenByType("organization"));
          					result.addAll(res.getChildrenByType("ou"));
          					result.addAll(res.getChildrenByType("role"));
          					result.remove(rs);
						continue;
					}
					// Other types add the node's resources of that type.
					result.addAll(res.getSpecialResByType(type));
				}
			} else
				result.addAll(Tools.iteratorToList(res.getChildren()));
		}
		return result;

	}
	protected LinkedList getRightsNodes(Object node) {
		LinkedList nodeLists = new LinkedList();
		String resourceType = ((Resource) node).getType();
		// A resource type with no registered right types gets no right nodes.
		LinkedList list = RightTypeManager.getRightType(resourceType);
		if (list == null || list.size() <= 0)
			return nodeLists;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			String rightType = (String) iter.next();
			// Each RightNode is named by the owning resource's id attribute, which later resolves
			// it back through EntityManager.
			String nodeName = (String) ((Resource) node).getAttributes().get(
					"id");
			RightNode rightNode = new RightNode(nodeName, rightType);
			nodeLists.add(rightNode);
		}
		return nodeLists;
	}
	public String getName(Object node) throws Exception {
		if (node instanceof Resource)
			return (String) ((Resource) node).getAttributes().get("name");
		else
			return ((RightNode) node).getRightType();
	}

	public Object getObject(String id) throws Exception {
		EntityManager entitymanager = (EntityManager) ManagerGroup
				.getManagerGroup().getManager("entity");
		return entitymanager.getObject(id);
	}

	public String getID(Object node) throws Exception {
		if (node instanceof RightNode) {
			// A RightNode therefore returns the same ID as the resource it belongs to.
			return ((RightNode) node).getNodeName();
		}
		return (String) ((Resource) node).getAttributes().get("id");
	}

	public Object getRootNode() throws Exception {
		return this.root;
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Without an id parameter, the previous target is kept (null at first), so getChecked
		// returns false and setResult does nothing.
		String id = request.getParameter("id");
		if (id != null) {
			EntityManager entitymanager = (EntityManager) ManagerGroup
					.getManagerGroup().getManager("entity");
			this.resource = (Resource) entitymanager.getObject(id);
		}
	}

	public boolean getChecked(Object o) {
		// Resource nodes are checked when any right points at them; right nodes only when resource
		// and type both match.
		if (this.resource != null) {
			if (o instanceof Resource)
				return isContain(this.resource.getRights(), (Resource) o);
			else if (o instanceof RightNode)
				return isContain(this.resource.getRights(), (RightNode) o);
			else
				return false;
		} else
			return false;
	}

	public void setResult(String result) throws Exception {
		if (result != null) {
			if (this.resource != null) {
				EntityManager entitymanager = (EntityManager) ManagerGroup
						.getManagerGroup().getManager("entity");
				// Each item is either a plain resource ID, which gives an empty right type, or a
				// dotted string that the Tools helpers split into a resource ID and a right type.
				LinkedList items = Tools.stringToLinkedList(result);
				for (int i = 0; i < items.size(); i++) {
					Resource res = null;
					String rightType = "";
					if (((String) items.get(i)).indexOf(".") == -1) {
						res = (Resource) entitymanager
								.getObject(((String) items.get(i)));
					} else {
						String resourceName = Tools.getFirstStringByCh(
								((String) items.get(i)), ".");
						rightType = Tools
								.getlastStringByCh(((String) items.get(i)),
										".");
						res = (Resource) entitymanager.getObject(resourceName);
					}
					Right right = new Right(res);
					RightType type = new RightType();
					type.setType(rightType);
					right.setType(type);
					// Toggle: a right with the same resource and type is removed, otherwise the
					// new one is added, so an item submitted twice ends where it started.
					if (isContain(this.resource.getRights(), res, type))
						this.resource.removeRightByResourceAndType(res, type);
					else
						this.resource.addRight(right);

					// After every item the rightid attribute is rebuilt from the IDs of all
					// current rights, and the target is saved once per item.
					LinkedList temp = this.resource.getRights();
					LinkedList t = new LinkedList();
					for (int j = 0; j < temp.size(); j++) {
						t.add(((Right) temp.get(j)).getID());
					}
					this.resource.getAttributes().put("rightid",
							Tools.LinkedListTostring(t));
					this.resource.update();
				}
			}
		}
		// The confirmation alert and window close are set on the page body only when both a result
		// and a target exist.
		if (result == null || this.resource == null)
			return;
		Element e = (Element) component.getPage().getDocument()
				.getElementsByTagName("body").item(0);
		e.setAttribute("onload", "alert('授权成功');window.close();");
	}
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}
	public boolean isContain(LinkedList rights, Resource res) {
		for (int i = 0; i < rights.size(); i++) {
			Right right = (Right) rights.get(i);
			Resource resource = right.getResource();
			// Matches by reference, so resources must be the same instances the entity manager
			// hands out.
			if (resource == res)
				return true;
		}
		return false;
	}
	public boolean isContain(LinkedList rights, Resource res, RightType type) {
		for (int i = 0; i < rights.size(); i++) {
			Right right = (Right) rights.get(i);
			RightType rightType = right.getType();
			Resource resource = right.getResource();
			// Rights with no type never match here.
			if (resource == res && rightType != null
					&& rightType.getType().equals(type.getType()))
				return true;
		}
		return false;
	}
	public boolean isContain(LinkedList rights, RightNode rightNode) {
		for (int i = 0; i < rights.size(); i++) {
			Right right = (Right) rights.get(i);
			String rightType = rightNode.getRightType();
			Resource resource = right.getResource();
			// The right node's resource is looked up again on every loop pass, then compared by
			// reference and by type name.
			Resource res = (Resource) EntityManager.getInstance().getObject(
					rightNode.getNodeName());
			if (resource == res && right.getType() != null
					&& right.getType().getType().equals(rightType))
				return true;
		}
		return false;
	}
	public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception {
	}
	public boolean hasChilds(Object obj) {
		Resource res = (Resource) obj;
		return res.getChildren().hasNext();
	}
	public String getIcon(Object node) {
		// No icon is given for any node.
		return null;
	}
}
