/*
 * Builds a resource check tree for the logged-in user and turns the user's choice into a script
 * that the page runs on load. init must run first: it loads the user named in the session, the
 * resources that user holds under the component's "righttype" attribute, and the transfer of the
 * process instance named in the request. getChildNodes uses that resource collection to trim the
 * superclass's children. setResult fills the form's "sucessfull" script with the escaped process
 * id and resource id, or queues the form's "failing" script.
 */
package com.syratra.archives;

import com.syratra.EntityManager;
import com.syratra.adapter.GivenResourceCheckTreeModel;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.user.User;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class PigeonholeCheckTreeModel extends GivenResourceCheckTreeModel {

	protected User user = null;

	private Collection resources;

	/**
	 * Reports every node as unchecked, so the tree opens with nothing selected.
	 */
	public boolean getChecked(Object obj) {
		return false;
	}

	public LinkedList getChildNodes(Object parentNode)
			throws Exception {
		LinkedList result = super.getChildNodes(parentNode);
		// With no righttype attribute, resources stays null and children pass through unfiltered;
		// otherwise retainAll keeps only nodes equal to an entry of resources.
		if (resources != null)
			result.retainAll(resources);
		return result;
	}

	private String id = null;

	private FormTransferInstance instance = null;

	public void setResult(String result) throws Exception {
		org.w3c.dom.Element body = (org.w3c.dom.Element) component.getPage()
				.getDocument().getElementsByTagName("body").item(0);
		org.w3c.dom.Element form = (org.w3c.dom.Element) body
				.getElementsByTagName("form").item(0);
		String sucessfull = form.getAttribute("sucessfull");

		String failing = form.getAttribute("failing");
		// Success needs a non-empty result and a transfer loaded by init; a missing
		// processinstanceid leaves instance null and always leads to the failing script.
		if (result != null && !result.equals("") && instance != null) {
			// only a single selected resource is accepted
			if(result.indexOf(",")==-1){
					sucessfull = sucessfull.replace("#processinstanceid#", escapeScript(id));
					sucessfull = sucessfull.replace("#resourceid#", escapeScript(result));
					component.getPage().addOnload(sucessfull);
			} else {
				// For example, result "r1,r2" contains a comma, so the failing script runs.
				component.getPage().addOnload(failing);
			}
		} else {
			component.getPage().addOnload(failing);
		}
	}

	private static String escapeScript(String value) {
		if (value == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++)
					sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		// Throws NullPointerException if the session has no loginUser, and get(0) fails when no
		// User has that name.
		String username = request.getSession().getAttribute("loginUser")
				.toString();
		user = (User) EntityManager.getInstance().getObjects(
				"com.syratra.user.User", "name", username).get(0);
		String righttype = component.getElement().getAttribute("righttype");
		if (righttype != null && !righttype.equals(""))
			resources = LicensePolicyTool
					.getResourcesOfUser(user, righttype);
		id = request.getParameter("processinstanceid");
		if (id != null && !id.equals("")) {
			ProcessInstance processIns = ProcessInstanceManager
					.getProcess(id);
			instance = (FormTransferInstance) processIns
					.getTransfer();
		}
	}

}
