/*
 * Checked tree component that keeps a checkbox only for nodes the HTMLStateCheckTreeModel allows.
 * Each kept checkbox is named by the node id, unchecked, and given an onclick that points at a
 * result name built from the component name. Nodes that are not allowed lose their checkbox
 * element.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import org.w3c.dom.Element;

public class HTMLObserverCheckedTreeComponent extends HTMLCheckedTreeComponent {

	public HTMLObserverCheckedTreeComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);

	}


	
	
	protected void setCheckNode(Element check, Element node, Object modelNode) throws Exception {
		if (((HTMLStateCheckTreeModel) this.model).hasCheckbox(modelNode)) {
			String name = ((HTMLCheckedTreeModel) model).getID(modelNode);
			
			check.setAttribute("name" , name);
			check.removeAttribute("checked");
			// Every result in onclick is replaced, e.g. a component named t gives at_result.
			check.setAttribute("onclick", check.getAttribute("onclick").replaceAll("result", "a" + this.name.concat("_result")));
			if (changed.size() > 0) {
			}
			
		} else {
			// The first descendant whose type is checkbox is removed, so the node renders without
			// a box.
			Element c = (Element) ExtendElement.findElements(node, "type", "checkbox").get(0);
			c.getParentNode().removeChild(c);
		}
	}

}
