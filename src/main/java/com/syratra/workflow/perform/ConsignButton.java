/*
 * Renders a single "委托" link for the current activity. It clones the first item element, sets the
 * clone's text, puts the activity id into the foreActivityID= placeholder of its onclick, and
 * removes the template item. The id comes from service; if updateElement runs before service it
 * uses 0.
 */
package com.syratra.workflow.perform;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ConsignButton extends HTMLBasicComponent {
	int activityID = 0;
	public ConsignButton(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	protected void updateElement() throws Exception {
		Element e=(Element)element.getElementsByTagName("item").item(0);
		Element item=(Element)e.cloneNode(true);
		// The clone is appended to the template's parent before the template is removed, so
		// exactly one item remains.
		e.getParentNode().appendChild(item);
		Element context=(Element)item.getElementsByTagName("context").item(0);
		Text text=this.getPage().getDocument().createTextNode("委托");
		ExtendElement.replaceElementContext(context, text);
		Element link=(Element)ExtendElement.findElements(item, "link", "link").get(0);
		String value=link.getAttribute("onclick");
		// Only the first placeholder is filled; for example "go('?foreActivityID=')" with id 7
		// becomes "go('?foreActivityID=7')".
		value=value.replaceFirst("foreActivityID=","foreActivityID="+activityID);
		link.setAttribute("onclick", value);
		e.getParentNode().removeChild(e);
	}

	
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// A missing or non-numeric activityID parameter throws here.
		activityID=Integer.parseInt(request.getParameter("activityID"));
	}


	
}
