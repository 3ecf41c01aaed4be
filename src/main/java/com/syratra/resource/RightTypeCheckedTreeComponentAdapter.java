/*
 * Checked resource tree with a checkbox on every node and a set of pending toggles kept across
 * requests. When action is "checked", each submitted id flips itself and every ancestor, and sets
 * all its descendants to show its new state; those descendants are also expanded. A checkbox shows
 * checked when the stored state and membership in the set differ. A non-empty reallysubmit passes
 * the set to the model's setResult.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RightTypeCheckedTreeComponentAdapter extends ResourceTreeComponent {

	public RightTypeCheckedTreeComponentAdapter(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	/**
	 * A set, so an id is never pending twice; its order when turned into a list for setResult is
	 * not fixed.
	 */
	protected HashSet changed = new HashSet();

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}

	protected void updateElement() throws Exception {
		super.updateElement();
		LinkedList list = ExtendElement.findElements(element, "name", "result");
		if (list.size() > 0) {
			Element result = (Element) list.get(0);
			result.setAttribute("name", "a" + name.concat("_result"));
		}
	}

	/**
	 * Exposes the inherited list of expanded nodes, which setSelected adds to.
	 */
	public LinkedList getExpandedNodes()
	{
		return expandedNodes;
	}
	
	protected void setNode(Element node, Object modelNode) throws Exception {
		super.setNode(node, modelNode);
		Element check = (Element) ExtendElement.findElements(node, "type",
				"checkbox").get(0);
		setCheckNode(check, node, modelNode);
	}

	protected void setCheckNode(Element check, Element node, Object modelNode)
			throws Exception {
		// Unlike the leaf-only variant, every node here keeps its checkbox.
		if (modelNode instanceof RightNode) {
			String name = ((RightNode) modelNode).getNodeName();
			check.setAttribute("name", name + "."
					+ ((RightNode) modelNode).getRightType());
		} else {
			String name = ((HTMLCheckedTreeModel) model).getID(modelNode);
			check.setAttribute("name", name);
		}
		setChecked(check, modelNode);
		check.setAttribute("onclick", check.getAttribute("onclick")
				.replaceAll("result",
						"a" + this.name.concat("_result")));
	}

	private void setChecked(Element check, Object modelNode) throws Exception {
		String rightType = "";
		if (modelNode instanceof RightNode) {
			rightType = rightType + "." + ((RightNode) modelNode).getRightType();
		}
		// Checked when the stored state and membership in changed differ.
		if (!((HTMLCheckedTreeModel) model).getChecked(modelNode)) {
			if (!changed.contains(((HTMLCheckedTreeModel) model).getID(modelNode) + rightType))
				check.removeAttribute("checked");
			else
				check.setAttribute("checked", "checked");
		} else {
			if (!changed.contains(((HTMLCheckedTreeModel) model).getID(modelNode) + rightType))
				check.setAttribute("checked", "checked");
			else
				check.removeAttribute("checked");
		}
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		String result = request.getParameter("a" + name + "_result");
		String action = request.getParameter("action");
		setSelected(result, action);
		String reallsubmit = request.getParameter("reallysubmit");
		if (reallsubmit != null && changed.size() > 0
				&& !reallsubmit.equals(""))
			((HTMLCheckedTreeModel) model)
					.setResult(Tools.LinkedListTostring(new LinkedList(changed)));
		super.service(request, response);
	}

	private void setSelected(String result, String action) throws Exception {
		// Does nothing unless action is exactly "checked" and a result was sent.
		if (result == null || action == null || !action.equals("checked"))
			return;

		LinkedList list = Tools.stringToLinkedList(result);
		for (Iterator nodes = list.iterator(); nodes.hasNext();) {
			Object node = nodes.next();
			// If lookup returns null, only the entry itself is toggled, with no change to
			// ancestors or descendants.
			BasicResource resource = (BasicResource) EntityManager.getInstance().getObject(
					(String) node);
			if (resource != null) {
				Resource parent = resource.getParent();
				// Each ancestor up to the root flips membership. Example: checking c under b under
				// a adds b and a if absent, or removes them if present.
				while (parent != null) {
					String parentID = ((HTMLCheckedTreeModel) model).getID(parent);
					if (!changed.contains(parentID))
						changed.add(parentID);
					else
						changed.remove(parentID);
					parent = parent.getParent();
				}
			}
			// Newly pending: each descendant is added if unchecked in the model and removed if
			// checked, so every one shows checked.
			if (!changed.contains(node)) {
				changed.add(node);
				if (resource != null) {
					Collection temp = resource.getAllChildrens();
					for (Iterator iter = temp.iterator(); iter.hasNext();) {
						BasicResource item = (BasicResource) iter.next();
						if (!((HTMLCheckedTreeModel) model).getChecked(item))
							changed.add(item.getID());
						else
							changed.remove(item.getID());
						//加入expandedNodes
						if(!expandedNodes.contains(item))
							expandedNodes.add(item);
					}
				}
			} else {
				// No longer pending: descendants are reset so that each one shows unchecked.
				changed.remove(node);
				if (resource != null) {
					Collection temp = resource.getAllChildrens();
					for (Iterator iter = temp.iterator(); iter.hasNext();) {
						BasicResource item = (BasicResource) iter.next();
						if (!((HTMLCheckedTreeModel) model).getChecked(item))
							changed.remove(item.getID());
						else
							changed.add(item.getID());
					}
				}
			}
		}
	}

}
