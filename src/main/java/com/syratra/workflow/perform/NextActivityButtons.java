/*
 * Renders one "next activity" button for each group split of the current activity and builds each
 * button's onclick script. init reads the request's activityID and the template link's verify and
 * onclick attributes, then clones the template item once per split. Each clone is labelled with
 * the split's name and gets an action call chosen by its diversion type. service stores the
 * otheraction and defineids parameters; after setVerified(true), the next updateElement sends a
 * script built from them to the page and clears the flag.
 */
package com.syratra.workflow.perform;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NextActivityButtons extends HTMLBasicComponent {
	/**
	 * Substituted into "activityID=" placeholders; if the parameter is absent, the text "null" is
	 * appended in its place.
	 */
	String activityID = "";
	private boolean verified = false;
	private String defineIds;
	private String verify;
	private String onclick;
	private String diversionType;
	private String otherAction;

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public NextActivityButtons(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, org.w3c.dom.Element e) throws Exception {
		super.init(request, e);
		activityID = request.getParameter("activityID");
		org.w3c.dom.Element item = (org.w3c.dom.Element) e.getElementsByTagName("item").item(0);
		org.w3c.dom.Element link = (org.w3c.dom.Element) ExtendElement.findElements(item, "link", "link").get(0);
		verify = link.getAttribute("verify");
		onclick = link.getAttribute("onclick");
		// This must run after verify and onclick are read, because it removes the template item
		// they come from.
		firstUpateElement();
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.service(request, response);
		otherAction = request.getParameter("otheraction");
		defineIds = request.getParameter("defineids");
	}

	protected void updateElement() throws Exception {
		super.updateElement();
		if (this.verified) {
			String string = new String(onclick);
			if (otherAction != null && !otherAction.equals("")) {
				// escape for use inside a single-quoted script string
				String escapedAction = otherAction.replace("\\", "\\\\").replace("'", "\\'");
				string = new StringBuilder("setAction('").append(escapedAction).append("');").append(string).toString();
			}
			// Uses the plain onclick template, never the verify template, and fills activityDefID
			// from defineids.
			string = getOnclickValue(this.defineIds, string);
			// Prepended last so it runs first, e.g. nextButtonDisabled();setAction('x');...
			// followed by the filled template.
			string = new StringBuilder("nextButtonDisabled();").append(string).toString();
			this.getPage().showMessage(string);
			// Cleared so the message is sent only once per setVerified(true).
			this.verified = false;
		}
	}

	private void firstUpateElement() {
		org.w3c.dom.Element e = (org.w3c.dom.Element) element.getElementsByTagName("item").item(0);
		ActivityInstance actIns = ActivityManager.getActivity(activityID);
		Iterator iter = actIns.getDefine().getGroupSplits().iterator();
		while (iter.hasNext()) {
			FlowDef obj = (FlowDef) iter.next();
			// Cleared on each pass so a type left by an earlier single diversion does not leak
			// into a group split.
			diversionType = null;
			String defID = getDiversionIDs(obj);
			org.w3c.dom.Element item = (org.w3c.dom.Element) e.cloneNode(true);
			// Each clone is appended to the template's parent, so buttons follow the order of the
			// group splits.
			e.getParentNode().appendChild(item);
			org.w3c.dom.Element context = (org.w3c.dom.Element) item.getElementsByTagName("context").item(0);
			org.w3c.dom.Text text = this.getPage().getDocument().createTextNode(obj.getName());
			ExtendElement.replaceElementContext(context, text);
			org.w3c.dom.Element link = (org.w3c.dom.Element) ExtendElement.findElements(item, "link", "link").get(0);
			String value = getOnclickValue(defID, link);
			// diversionType is set only for a single diversion. A group split therefore uses
			// submit.
			if (diversionType != null && !diversionType.equals("一般")) {
				if (diversionType.equals("回退")) {
					value = new StringBuilder("setAction('back');").append(value).toString();
				} else if (diversionType.equals("自转移")) {
					value = new StringBuilder("setAction('save');").append(value).toString();
				} else if (diversionType.equals("结束")) {
					value = new StringBuilder("setAction('over');").append(value).toString();
				} else {
					value = new StringBuilder("setAction('other');").append(value).toString();
				}
			} else {
				value = new StringBuilder("setAction('submit');").append(value).toString();
			}
			// Example: a diversion of type 回退 gives nextButtonDisabled();setAction('back');
			// followed by the filled template.
			value = new StringBuilder("nextButtonDisabled();").append(value).toString();
			link.setAttribute("onclick", value);
		}
		// The template is removed after the loop; with no group splits, no button remains.
		e.getParentNode().removeChild(e);
	}

	private String getOnclickValue(String defID, org.w3c.dom.Element link) {
		// A non-empty verify attribute replaces the link's own onclick, and every #activityDefID#
		// in it gets the escaped ID.
		if (verify != null && !verify.equals("")) {
			String value = new String(verify);
			value = value.replace("#activityDefID#", String.valueOf(escapeScriptString(defID)));
			return value;
		}
		String value = link.getAttribute("onclick");
		value = getOnclickValue(defID, value);
		return value;
	}

	private String getOnclickValue(String defID, String value) {
		// replaceFirst fills only the first occurrence of each key, and quoteReplacement keeps any
		// $ or \ in the IDs literal. activityID= is not a substring of activityDefID=, so the two
		// substitutions do not clash.
		value = value.replaceFirst("activityDefID=", Matcher.quoteReplacement(new StringBuilder("activityDefID=").append(escapeScriptString(defID)).toString()));
		value = value.replaceFirst("activityID=", Matcher.quoteReplacement(new StringBuilder("activityID=").append(escapeScriptString(activityID)).toString()));
		return value;
	}

	private static String escapeScriptString(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private String getDiversionIDs(FlowDef obj) {
		if (obj instanceof DiversionDef) {
			DiversionDef result = (DiversionDef) obj;
			// Records the type for the caller as a side effect; for a group it stays null.
			diversionType = result.getType();
			return result.getID();
		} else {
			LinkedList result = new LinkedList();
			// Any split that is not a single diversion is cast as a group, and its member IDs are
			// joined by Tools.LinkedListTostring.
			DiversionGroupDef group = (DiversionGroupDef) obj;
			Iterator iter = group.getDiversions().iterator();
			while (iter.hasNext()) {
				DiversionDef item = (DiversionDef) iter.next();
				result.add(item.getID());
			}
			return Tools.LinkedListTostring(result);
		}

	}

}
