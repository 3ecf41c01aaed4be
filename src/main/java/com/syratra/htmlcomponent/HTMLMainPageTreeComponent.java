/*
 * Tree component for the main page that rewrites each leaf's onclick to open the resource's link
 * attribute with window=mainright added. The target and opener are chosen by the resource's
 * showmodel attribute. Non-leaf nodes, and leaves without a link, get href #### instead, and every
 * node's link text is replaced by its name.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTreeComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class HTMLMainPageTreeComponent extends ResourceTreeComponent {

	public HTMLMainPageTreeComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	protected void setContextNode(Element nodeLink, Element node, Object modelNode) throws Exception {

		super.setContextNode(nodeLink, node, modelNode);

		if (((HTMLTreeModel) model).getChildNodes(modelNode).size() == 0) {
			Resource resource = (Resource) modelNode;
			String str = (String) resource.getAttributes().get("link");
			str = getLink(str);
			if (str != null) {
				String onclick = nodeLink.getAttribute("onclick");

				String type = (String) resource.getAttributes().get("showmodel");
				// No showmodel, or one of the first three listed values, swaps the right target
				// for _blank. The fourth value also swaps openMaxWindow for window.open. The right
				// values only swap the opener. Any other value leaves both as they are.
				if (type == null)
					onclick = onclick.replaceFirst("right", "_blank");
				else if (type != null && (type.equals("弹出") || type.equals("最大化") || type.equals("spring")))
					onclick = onclick.replaceFirst("right", "_blank");
				else if (type != null && type.equals("正常")) {
					onclick = onclick.replaceFirst("openMaxWindow", "window.open");
					onclick = onclick.replaceFirst("right", "_blank");
				}
				else if (type != null && (type.equals("右边") || type.equals("right")))
					onclick = onclick.replaceFirst("openMaxWindow", "window.open");
				// Only the first link placeholder is replaced; quoteReplacement keeps any $ or \
				// in the URL literal.
				onclick = onclick.replaceFirst("link", java.util.regex.Matcher.quoteReplacement(str));
				nodeLink.setAttribute("onclick", onclick);

			} else {
				nodeLink.removeAttribute("onclick");
				nodeLink.setAttribute("href", "####");
			}
		} else {
			nodeLink.setAttribute("href", "####");
		}
		Text name = getPage().getDocument().createTextNode(((HTMLTreeModel) model).getName(modelNode));
		ExtendElement.replaceElementContext(nodeLink, name);
	}

	private String getLink(String str) {
		if (str == null)
			return null;
		// e.g. a.jsp?x=1 becomes a.jsp?x=1&window=mainright, and a.jsp becomes
		// a.jsp?window=mainright.
		if (str.lastIndexOf('?') != -1) {
			str += "&window=mainright";
			return str;
		} else {
			str += "?window=mainright";
			return str;
		}
	}
}
