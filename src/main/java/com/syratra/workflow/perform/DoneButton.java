/*
 * HTML component that rewrites its template so the first item points at the earlier activity
 * recorded as foreactivityid in the process's form transfer. updateElement uses the activityID
 * that service stored from the request. It clones the first item, puts a fixed label on the clone,
 * patches the clone's link onclick, and then removes the original, so the parent ends with the
 * edited copy in place of the original.
 */
package com.syratra.workflow.perform;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.support.FormTransferInstance;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DoneButton extends HTMLBasicComponent {
	String activityID = "";

	int foreActivityID = 0;

	/**
	 * @param parent
	 *            父元素
	 * 
	 * @exception Exception
	 *                异常
	 */
	public DoneButton(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	protected void updateElement() throws Exception {
		ActivityInstance actIns = ActivityManager.getActivity(activityID);
		FormTransferInstance transferInstance = (FormTransferInstance) actIns.getProcess().getTransfer();
		// The attribute must be a numeric string; a missing or non-numeric value makes parseInt
		// throw.
		foreActivityID = Integer.parseInt((String)transferInstance.getAttributes().get("foreactivityid"));
		Element e = (Element)element.getElementsByTagName("item").item(0);
		
		Element item = (Element) e.cloneNode(true);
        e.getParentNode().appendChild(item);
		
		Element context = (Element) item.getElementsByTagName("context").item(0);
		Text text = getPage().getDocument().createTextNode("处理委托");
		ExtendElement.replaceElementContext(context, text);
		Element link = (Element) ExtendElement.findElements(item, "link", "link").get(0);
		
		String value = link.getAttribute("onclick");
		// Inserts the id only after the first "activityID=", e.g. "go(activityID=)" with id 7
		// becomes "go(activityID=7)".
		value = value.replaceFirst("activityID=", "activityID=" + foreActivityID);
		link.setAttribute("onclick", value);
		
        e.getParentNode().removeChild(e);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		activityID = request.getParameter("activityID");
	}
}
