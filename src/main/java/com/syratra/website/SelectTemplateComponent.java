/*
 * Fills a select element with option children before the default value is applied. The options
 * come either from the template manager's names or from the form model's options.
 */
package com.syratra.website;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.htmlcomponent.TemplateManager;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Title: SelectTemplateComponent
 */

public class SelectTemplateComponent extends HTMLFormComponent {

	public SelectTemplateComponent(HTMLBasicComponent basicComponent) throws Exception {
		super(basicComponent);
	}

	public void setSelectValue(Element dealElement, String objectName) throws Exception {

		Iterator options = null;
		// Only a template attribute equal to "template" selects the template names. Otherwise
		// options come from the model, keyed by the lower-cased object name, and a null iterator
		// adds nothing.
		if (dealElement.getAttribute("template").equals("template")) {
			TemplateManager manager = new TemplateManager();
			options = manager.getTemplateNames().iterator();
		} else {
			options = ((HTMLFormModel)model).getOptions(objectName.toLowerCase());
		}

		if (options != null) {
			while (options.hasNext()) {
				Element element = getPage().getDocument().createElement("option");
				dealElement.appendChild(element);
				String context = options.next().toString();
				Text text = getPage().getDocument().createTextNode(context);
				element.appendChild(text);
			}
		}
		// Runs after the options are appended, so the default is set against the full list.
		setDefaultValue(dealElement, objectName);
	}

}
