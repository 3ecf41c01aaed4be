/*
 * Supplies tree nodes for an organization tree component. init reads the component element's
 * resourcetype list and its initroot attribute, and getChildNodes returns a node's children of
 * each listed type. The component must be set through setComponent before init, because init reads
 * its element. The root is the resource named by initroot, or the root organization when that
 * attribute is empty or names nothing.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTreeModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 给组织树形组件使用的
 */
public class OrganiztionOptionModel extends ResourceTreeModel {

	/**
	 * Child resource types to show, parsed by Tools.stringToLinkedList from the resourcetype
	 * attribute; their order sets the order of children.
	 */
	protected LinkedList typeList = new LinkedList();

	protected Resource root = null;

	protected HTMLBasicComponent component;

	public OrganiztionOptionModel() {
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void init(HttpServletRequest request) throws Exception {
		String resourcetype = component.getElement().getAttribute(
				"resourcetype");
		typeList = Tools.stringToLinkedList(resourcetype);

		// 初始化根节点
		String initroot = "";
		initroot = component.getElement().getAttribute("initroot");
		if (initroot != null && !initroot.equals("")) {
			root = (Resource) EntityManager.getInstance().getObject(initroot);
			// An initroot id that does not resolve falls back to the root organization.
			if (root == null) {
				root = EntityManager.getInstance().getRootOrganization();
			}
		} else {
			root = EntityManager.getInstance().getRootOrganization();
		}

	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

	}

	public Object getRootNode() throws Exception {
		return root;
	}

	public LinkedList getChildNodes(Object node) throws Exception {
		LinkedList result = new LinkedList();
		BasicResource resource = (BasicResource) node;
		Iterator iter = typeList.iterator();
		while (iter.hasNext()) {
			// Children are appended type by type in typeList order, so all children of the first
			// type come before any of the second.
			Collection coll = resource.getChildrenByType((String) iter.next());
			if (coll.size() > 0) {
				result.addAll(coll);
			}
		}
		return result;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

}
