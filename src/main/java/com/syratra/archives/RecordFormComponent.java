/*
 * Renders a record form in read-only style. init records the session user's name and the server's
 * host:port. updateElement points the BSOfficeCtl object's codebase at that host, then handles
 * each element carrying a fieldtype attribute: editfield elements get a read-only text link, the
 * attachment button gets id, template and readonly parameters, and every other element gets its
 * value from the model before the superclass update runs.
 */
package com.syratra.archives;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.user.User;
import com.syratra.workflow.support.FormTransferInstance;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class RecordFormComponent extends HTMLFormComponent {
	String IP = "", userName = "";

	public RecordFormComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		userName = (String) ((User) request.getSession().getAttribute(
				"loginUser")).getAttributes().get("name");
		// Yields e.g. "host:8080", which updateElement puts into the empty host of the codebase
		// URL.
		IP = request.getServerName() + ":" + request.getServerPort();
	}

	protected void updateElement() throws Exception {
		dealElements.clear();
		// The list is rebuilt on every call from elements that have a fieldtype attribute.
		dealElements = ExtendElement.findElementsOfAttr(this.element,
				"fieldtype");
		// get(0) throws if the form has no element with id BSOfficeCtl.
		Element obj = (Element) ExtendElement.findElements(this.element, "id",
				"BSOfficeCtl").get(0);
		String codebase = obj.getAttribute("codebase");
		codebase = codebase.replaceAll("http:///", "http://" + IP + "/");
		obj.setAttribute("codebase", codebase);
		for (int i = 0; i < dealElements.size(); i++) {
			Element ee = (Element) dealElements.get(i);
			if (!ee.getAttribute("editfield").equals("")) {// 文件编辑域
				procText(ee);
			} else if (ee.getAttribute("value").equals("附件")) {
				String onclick = ee.getAttribute("onclick");
				// Fills in each empty parameter: point gets the model's id, templatename the
				// read-only attachment template, and readonly true.
				onclick = onclick.replaceAll("point=", "point="
						+ ((HTMLFormModel) model).getAttributes().get("id")
								.toString());
				onclick = onclick
						.replaceAll("templatename=",
								"templatename=附件只读模板");
				onclick = onclick.replaceAll("readonly=", "readonly=true");
				ee.setAttribute("onclick", onclick);
			} else {
				procElement(ee);
			}
		}
		super.updateElement();
	}

	public void procElement(Element ee) throws Exception {
		setFieldValue(ee);
	}

	public void procText(Element ee) throws Exception {
		HTMLFormModel model = (HTMLFormModel) this.model;
		String name = ee.getAttribute("name");
		if ((model != null) && (model.getAttributes() != null)
				&& (!name.equals(""))) {
			String textFileName = (String) model.getAttributes().get(name);
			// A file name without a dot gets the transfer's postfix appended, e.g. "abc" plus
			// ".doc"; this cast needs the model to be a FormTransferInstance.
			if (textFileName != null && textFileName.indexOf(".") == -1) {
				textFileName += ((FormTransferInstance) this.model)
						.getPostFix();
			}
			if (textFileName != null && !textFileName.equals("")) {
				ee.setAttribute("value", "查阅正文");
				String para = "operateText.jsp?userName=" + userName
						+ "&readOnlyFlag=true&textFileName=" + textFileName;
				// Each "url" in onclick becomes an operateText.jsp link opened with
				// readOnlyFlag=true.
				ee.setAttribute("onclick", ee.getAttribute("onclick")
						.replaceAll("url", para));
			} else {
				// With no file name, the edit field is removed from the form.
				ee.getParentNode().removeChild(ee);
			}
		}
	}
}
