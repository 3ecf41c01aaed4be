/*
 * Renders a resource tree where only leaf nodes keep a checkbox, and remembers across requests
 * which leaves the user has toggled. Each submitted key flips its membership in the changed list.
 * When drawing, a leaf's checkbox shows the model's checked state inverted if its key is in that
 * list. A non-empty reallysubmit parameter hands the joined list to the model's setResult and then
 * clears it.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.ResourceTreeComponent;
import com.syratra.resource.RightNode;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ResourceCheckTreeComponent extends ResourceTreeComponent {
	protected LinkedList changed = new LinkedList();

	public ResourceCheckTreeComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}

	protected void updateElement() throws Exception {
		super.updateElement();
		LinkedList list = ExtendElement.findElements(element, "name", "result");
		if (list.size() > 0) {
			Element result = (Element) list.get(0);
			// Renames the hidden field to "a" + name + "_result", which is the parameter service
			// reads back; checkbox onclick handlers are rewritten to the same name.
			result.setAttribute("name", "a" + name.concat("_result"));
		}
	}

	protected void setNode(Element node, Object modelNode) throws Exception {
		super.setNode(node, modelNode);
		Element check = (Element) ExtendElement
				.findElements(node, "type", "checkbox").get(0);
		setCheckNode(check, node, modelNode);
	}

	protected void setCheckNode(Element check, Element node, Object modelNode)
			throws Exception {
		
		// A node with no children keeps its checkbox; for any other node, the first checkbox under
		// it is removed.
		if (((HTMLCheckedTreeModel) model).getChildNodes(modelNode).size() == 0) {
			if (modelNode instanceof RightNode) {

				String name = ((RightNode) modelNode).getNodeName();

				// A RightNode checkbox is named node name + "." + right type; other checkboxes are
				// named by model ID.
				check.setAttribute("name", name + "."
						+ ((RightNode) modelNode).getRightType());
				setChecked(check, modelNode);
				check.setAttribute("onclick", check.getAttribute("onclick")
						.replaceAll("result", "a" + this.name.concat("_result")));

			} else {
				String name = ((HTMLCheckedTreeModel) model).getID(modelNode);
				
				check.setAttribute("name", name);
				setChecked(check, modelNode);
				check.setAttribute("onclick", check.getAttribute("onclick")
						.replaceAll("result", "a" + this.name.concat("_result")));
			}

		} else {
			Element c = (Element) ExtendElement.findElements(node, "type",
					"checkbox").get(0);
			c.getParentNode().removeChild(c);
		}
	}

	/**
	 * 根据模型状态和已切换的节点设置复选框的选中状态
	 */
	private void setChecked(Element check, Object modelNode) {
		
		// With this empty start, the key is the plain model ID for ordinary nodes and ID + "." +
		// right type for a RightNode.
		String rightType = "";
		if (modelNode instanceof RightNode) {
			rightType = rightType + "." + ((RightNode) modelNode).getRightType();
		}
		try {
			// Works as an XOR of the model state and membership in changed. For example, a leaf
			// unchecked in the model but listed in changed is drawn checked, while a checked leaf
			// that is listed is drawn unchecked. Exceptions from the model are printed and leave
			// the checkbox as it was.
			if (changed.size() > 0) {
				if (!((HTMLCheckedTreeModel) model).getChecked(modelNode)) {
					if (!changed.contains(((HTMLCheckedTreeModel) model).getID(modelNode)
							+ rightType)) {

						check.removeAttribute("checked");
					} else {
						check.setAttribute("checked", "checked");
					}
				} else {
					if (!changed.contains(((HTMLCheckedTreeModel) model).getID(modelNode)
							+ rightType)) {
						
						check.setAttribute("checked", "checked");
					} else {

						check.removeAttribute("checked");
					}
				}
			} else if (changed.size() == 0) {
				if (((HTMLCheckedTreeModel) model).getChecked(modelNode)) {

					check.setAttribute("checked", "checked");
				} else {

					check.removeAttribute("checked");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setContextNode(Element nodeLink, Element node,
			Object modelNode) throws Exception {
		Text name = getPage().getDocument().createTextNode(
				((HTMLCheckedTreeModel) model).getName(modelNode));
		ExtendElement.replaceElementContext(nodeLink, name);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String result = request
				.getParameter("a" + name + "_result");
		String reallsubmit = request.getParameter("reallysubmit");
		if (result != null) {
			LinkedList v = Tools.stringToLinkedList(result);
			// 每次提交的节点切换一次选中状态
			for (int i = 0; i < v.size(); i++) {
				String full = "";
				// The dot test looks at each item, so only dotted items go through the split.
				if (((String) v.get(i)).indexOf(".") != -1) {
					String tempFirst = Tools.getFirstStringByCh((String) v.get(i),
							".");
					String tempLast = Tools.getlastStringByCh((String) v.get(i),
							".");
					
					// The part after the dot is re-decoded: its ISO-8859-1 bytes are turned back
					// into a string with the platform's default charset, while the part before the
					// dot is kept as is.
					full = tempFirst + "." + new String(tempLast.getBytes("ISO8859-1"));

				} else {
					full = (String) v.get(i);
				}
				
				// Submitting the same key again removes it, so the leaf returns to its model
				// state.
				if (!changed.contains(full)) {

					changed.add(full);
				} else {

					changed.remove(full);
				}
			}
		}

		// Only a non-empty reallysubmit commits the toggles; the list is cleared after the model
		// receives it, so the next rendering compares against an empty list.
		if (reallsubmit != null && !reallsubmit.equals("")) {
			
			
			((HTMLCheckedTreeModel) model).setResult(Tools.LinkedListTostring(changed));
			
			changed.clear();
		}

		super.service(request, response);
	}

}
