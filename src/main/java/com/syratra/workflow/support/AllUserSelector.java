/*
 * Presents the organization tree, starting from the root organization that EntityManager returns,
 * as a checked tree for picking workflow actors. A node's children are its users plus those roles
 * and organizations that have children of their own. Display names mark users flagged as out.
 * Chosen actors arrive only through setResult(String), which passes the string, the activity
 * definition and the selection set to WorkFlowHelper.setWeituoPerson; getResult returns a copy of
 * that set. setActivityDef and setComponent come first, because setResult and setContextNode read
 * those fields.
 */
package com.syratra.workflow.support;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.user.OrganizationTreeModel;
import com.syratra.user.User;
import com.syratra.util.WorkFlowHelper;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActorSelector;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllUserSelector extends OrganizationTreeModel implements
		ActorSelector, HTMLCheckedTreeModel, Serializable {
	private static final long serialVersionUID = 901410295486814349L;

	/**
	 * Filled by WorkFlowHelper.setWeituoPerson; as a HashSet it holds each actor once, and the
	 * list from getResult has no defined order.
	 */
	private Set selectedUser = new HashSet();

	private ActivityDef activityDef = null;

	protected HTMLBasicComponent component = null;

	public Object getRootNode() throws Exception {
		return EntityManager.getInstance().getRootOrganization();
	}

	public String getName(Object node) throws Exception {
		String result = "";
		if (node instanceof User) {
			// A user whose f_isout attribute equals 是 gets 【外出】 appended to the name; a missing
			// attribute or any other value shows the name alone.
			String s = (String) ((User) node).getAttributes().get("f_isout");
			if (s != null && s.equals("是"))
				result = ((User) node).getAttributes().get("name").toString()
						+ "【外出】";
			else
				result = ((User) node).getAttributes().get("name").toString();
		} else {
			// Every node that is not a User is cast to Resource.
			result = ((Resource) node).getAttributes().get("name").toString();
		}
		return result;
	}

	public boolean isAffirm() {
		return true;
	}

	public void init(HttpServletRequest request) throws Exception {
	}

	public void setActivityDef(ActivityDef def) {
		activityDef = def;
	}

	public ActivityDef getActivityDef() {
		return this.activityDef;
	}

	public void setResult(HttpServletRequest request) throws Exception {
	}

	public LinkedList getResult() {
		// A new list on each call, so a caller that changes it does not alter selectedUser.
		return new LinkedList(selectedUser);
	}

	public JPanel getTemplatePanel() {
		return null;
	}

	public void save() {
	}

	public void refresh() {
	}

	public Element toXMLElement(Document doc) {
		return null;
	}

	public void fromXMLElement(Element e) {
	}

	public Enumeration getOptions(String selectName) {
		return null;
	}

	public boolean getChecked(Object o) {
		return false;
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) {
	}

	public void setResult(String result) throws Exception {
		setAllUserOfResult(result);
	}

	private void setAllUserOfResult(String result) {
		WorkFlowHelper.setWeituoPerson(activityDef, result, selectedUser);
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception {
		// Only nodes with children get a name anchor and a rewritten onclick, in which the first
		// "point" becomes point_ plus the component name; for a component named sel it becomes
		// point_sel.
		if (getChildNodes(modelNode).size() > 0) { // 有子节点
			String pointID = getID(modelNode);
			nodeLink.setAttribute("name", pointID);
			String onclick = nodeLink.getAttribute("onclick");
			onclick = onclick.replaceFirst("point", "point_"
					+ component.getName());
			nodeLink.setAttribute("onclick", onclick);
		}
	}

	public boolean canAutoSelect() {
		return false;
	}

	public LinkedList getChildNodes(Object node) throws Exception {
		BasicResource res = (BasicResource) node;
		LinkedList result = res.getChildrenByType("user");
		// The result lists users first, then the roles that qualify, then the organizations that
		// qualify.
		result.addAll(getResOfHasChild(res.getChildrenByType("role")));
		result.addAll(getResOfHasChild(res.getChildrenByType("organization")));
		return result;
	}

	private LinkedList getResOfHasChild(LinkedList list) {
		LinkedList result = new LinkedList();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			BasicResource resource = (BasicResource) iter.next();
			// A role or organization with no children of any kind is left out.
			if (resource.getAllChildrens().size() > 0)
				result.add(resource);
		}
		return result;
	}
}
