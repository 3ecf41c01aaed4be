package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 资源树模型，用于显示资源树
 */
public class ResourceTreeModel implements HTMLTreeModel {

	protected Resource root = null;

	/**
	 * setComponent sets this field, and it must be an HTMLTreeComponent before init runs.
	 */
	protected HTMLBasicComponent treeComponent;

	public ResourceTreeModel() {

	}

	public void init(HttpServletRequest request) throws Exception {

		EntityManager entitymanager = (EntityManager) ManagerGroup
				.getManagerGroup().getManager("entity");
		// The root is added to the expanded set, so the tree opens one level deep.
		root = entitymanager.getRoot();
		((HTMLTreeComponent) treeComponent).getExpandNodes().add(root);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

	}

	/**
	 * 判断当前节点是否有子节点
	 * 
	 * @param obj
	 *            -当前节点
	 * @return 当前节点是否有子节点
	 */
	public boolean hasChilds(Object obj) {
		Resource res = (Resource) obj;

		// This only asks whether a first child exists, without building the child list.
		return res.getChildren().hasNext();
	}

	/**
	 * 获取树的根节点
	 * 
	 * @return 树的根节点
	 * @throws Exception
	 */
	public Object getRootNode() throws Exception {
		return this.root;
	}

	/**
	 * 获取子节点的列表
	 * 
	 * @param node -
	 *            当前节点
	 * @return 子节点的列表
	 * @throws Exception
	 */
	public LinkedList getChildNodes(Object node) throws Exception {
		
		// A new list is built from the child iterator on every call.
		LinkedList children = Tools.iteratorToList(((Resource) node)
				.getChildren());
		return children;
	}

	/**
	 * 获取当前节点的名称
	 * 
	 * @param node -
	 *            当前节点对象
	 * @return 当前节点的名称
	 * @throws Exception
	 */
	public String getName(Object node) throws Exception {
		return (String) ((Resource) node).getAttributes().get("name");
	}

	/**
	 * 获取当前节点的ID
	 * 
	 * @param node -
	 *            当前节点对象
	 * @return 当前节点的ID
	 * @throws Exception
	 */
	public String getID(Object node) throws Exception {
		return ((Resource) node).getID();
	}

	/**
	 * 根据节点ID获取节点对象
	 * 
	 * @param ID -
	 *            节点的ID
	 * @return 返回ID的节点对象
	 * @throws Exception
	 */
	public Object getObject(String ID) throws Exception {

		EntityManager entitymanager = (EntityManager) ManagerGroup
				.getManagerGroup().getManager("entity");
		// The lookup covers every entity known to the entity manager, not only nodes shown in the
		// tree.
		return entitymanager.getObject(ID);

	}

	/**
	 * 获取节点的链接信息
	 * 
	 * @param node -
	 *            当前节点
	 * @return 当前节点的链接信息
	 * @throws Exception
	 */
	public String getLink(Object node) throws Exception {
		// This returns null when the resource has no "link" attribute.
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
		// No icon is supplied for any node.
		return null;
	}

	/**
	 * 复制当前节点用于显示的标签
	 * 
	 * @param nodeLink -
	 *            树节点标签
	 * @param modelNode -
	 *            当前节点对象
	 * @throws Exception
	 */
	public void setContextNode(Element nodeLink, Object modelNode) throws Exception {

	}

}
