/*
 * Checked-tree model over the "function" resource tree. A childless resource whose type has right
 * types defined gets one RightNode child per right type. Resources are identified by their "id"
 * attribute and RightNodes by "resourceId.rightType", the same form setResult splits at the dot.
 * service stores the target resource from the "id" parameter; getChecked and setResult read it.
 * setResult toggles rights entry by entry and saves after each one, then edits the page body, so
 * setComponent must be called before it.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.RightTypeManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RightTreeModel implements HTMLCheckedTreeModel {

	public void init(HttpServletRequest request) throws Exception {

	}

	private Resource resource = null;

	public LinkedList getChildNodes(Object node) throws Exception {
		// Any node that is not a Resource, such as a RightNode, gets an empty list and so is a
		// leaf.
		if (node instanceof Resource) {
			// 没有子资源且定义了权限种类时，以权限种类节点作为子节点
			if (!((Resource) node).getChildren().hasNext()) {
				String resourceType = ((Resource) node).getType();
				// Looked up by the resource's type; a null or empty list falls through to the
				// ordinary, here empty, child list.
				LinkedList list = RightTypeManager.getRightType(resourceType);
				if (list != null && list.size() > 0) {
					LinkedList nodeLists = new LinkedList();
					for (int j = 0; j < list.size(); j++) {
						String rightType = (String) list.get(j);
						// The resource's id attribute becomes the node name, so isContain can find
						// the resource again through the entity manager.
						String nodeName = (String) ((Resource) node).getAttributes().get("id");
						RightNode rightNode = new RightNode(nodeName, rightType);
						nodeLists.add(rightNode);
					}
					return nodeLists;
				}
			}
			return Tools.iteratorToList(((Resource) node).getChildren());
		} else {
			return new LinkedList();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLCheckedTreeModel#getName(java.lang.Object)
	 */
	public String getName(Object node) throws Exception {
		if (node instanceof Resource) {
			return (String) ((Resource) node).getAttributes().get("name");
		} else {
			// A RightNode is labelled with its right type.
			return ((RightNode) node).getRightType();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLCheckedTreeModel#getObject(java.lang.String)
	 */
	public Object getObject(String id) throws Exception {
		EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");
		return entitymanager.getObject(id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLCheckedTreeModel#getID(java.lang.Object)
	 */
	public String getID(Object node) throws Exception {
		if (node instanceof RightNode) {
			// Example: resource id "r1" with right type "view" gives "r1.view".
			return ((RightNode) node).getNodeName() + "." + ((RightNode) node).getRightType();
		}
		return (String) ((Resource) node).getAttributes().get("id");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLCheckedTreeModel#getRootNode()
	 */
	public Object getRootNode() throws Exception {
		
		EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");
		return entitymanager.getGivenResourceRoot("function");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLCheckedTreeModel#service(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String id = request.getParameter("id");
		if (id != null) {
			EntityManager entitymanager = (EntityManager) ManagerGroup
					.getManagerGroup().getManager("entity");
			resource = (Resource) entitymanager.getObject(id);
		}
	}

	/**
	 * Resources are matched on any right type, RightNodes on their own type; any other object is
	 * unchecked.
	 */
	public boolean getChecked(Object o) {
		if (resource != null) {
			if (o instanceof Resource) {
				return isContain(resource.getRights(), (Resource) o);
			} else if (o instanceof RightNode) {
				return isContain(resource.getRights(), (RightNode) o);
			} else {
				return false;
			}
		} else
			return false;
	}



	public void setResult(String result) throws Exception {
		if (result != null && resource != null) {
			EntityManager entitymanager = (EntityManager) ManagerGroup
					.getManagerGroup().getManager("entity");
			LinkedList lists = Tools.stringToLinkedList(result);// 解析得到checked结果
			for (int i = 0; i < lists.size(); i++) {
				// 添加权限
				Resource res = null;
				// An entry without a dot keeps the empty type, which is matched against the stored
				// type strings.
				String rightType = "";
				if (((String) lists.get(i)).indexOf(".") == -1) {
					res = (Resource) entitymanager.getObject((String) lists
							.get(i));
				} else {
					String resourceName = Tools.getFirstStringByCh(
							(String) lists.get(i), ".");
					rightType = Tools.getlastStringByCh((String) lists.get(i),
							".");
					res = (Resource) entitymanager.getObject(resourceName);
				}
				// The Right is built before the check so that its RightType also serves as the key
				// for lookup and removal.
				Right right = new Right(res);
				RightType type = new RightType();
				type.setType(rightType);
				right.setType(type);
				// Toggle: an existing right of the same resource and type is removed, otherwise
				// the new one is added.
				if (isContain(resource.getRights(), res, type)) {// 如果已经存在了那么就删除权限
					resource.removeRightByResourceAndType(res, type);
				} else {
					resource.addRight(right);
				}
				// The "rightid" attribute is rebuilt from all current rights, and update runs
				// after every entry.
				LinkedList temp = resource.getRights();
				LinkedList t = new LinkedList();
				for (int j = 0; j < temp.size(); j++) {
					t.add(((Right) temp.get(j)).getID());
				}
				resource.getAttributes().put("rightid",
						Tools.LinkedListTostring(t));
				resource.update();
			}
			// 修改body onload 增加弹出窗口
			Element e = (Element) component.getPage().getDocument()
					.getElementsByTagName("body").item(0);
			// When the page loads it shows a success alert and closes its window.
			e.setAttribute("onload", "alert('授权成功!');window.close();");

		}
	}

	/**
	 * Component whose page is edited after a successful setResult; null until setComponent runs.
	 */
	protected HTMLBasicComponent component = null;

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	/**
	 * 该方法用于判断权限资源列表中是否含有某资源
	 * 
	 * @param rights
	 * @param res
	 * @return
	 */
	public boolean isContain(LinkedList rights, Resource res)
	{
		for (int i = 0; i < rights.size(); i++) {
			Right right = (Right) rights.get(i);
			Resource resource = right.getResource();
			if (resource == res)
				return true;
		}
		return false;
	}

	public boolean isContain(LinkedList rights, Resource res, RightType type)
	{
		for (int i = 0; i < rights.size(); i++) {
			Right right = (Right) rights.get(i);
			RightType rightType = right.getType();
			Resource resource = right.getResource();
			// Rights match by resource identity and equal type strings.
			if (resource == res && rightType.getType().equals(type.getType()))
				return true;
		}
		return false;
	}

	public boolean isContain(LinkedList rights, RightNode rightNode) {
		for (int i = 0; i < rights.size(); i++) {
			Right right = (Right) rights.get(i);
			String rightType = rightNode.getRightType();
			Resource resource = right.getResource();
			// The RightNode's resource is looked up by id on every pass; a match needs the same
			// instance that the right holds.
			Resource res = (Resource) EntityManager.getInstance().getObject(rightNode.getNodeName());
			if (resource == res && right.getType() != null
					&& right.getType().getType().equals(rightType))
				return true;
		}
		return false;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLCheckedTreeModel#setContextNode(org.w3c.dom.Element,
	 *      java.lang.Object)
	 */
	public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception {
		// 不用实现
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLTreeModel#hasChilds(java.lang.Object)
	 */
	public boolean hasChilds(Object obj) {
		// RightNodes and other objects that are not Resources report no children.
		if (!(obj instanceof Resource)) {
			return false;
		}
		Resource res = (Resource) obj;
		return res.getChildren().hasNext();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLTreeModel#getIcon(java.lang.Object)
	 */
	public String getIcon(Object node) {
		return null;
	}
}
