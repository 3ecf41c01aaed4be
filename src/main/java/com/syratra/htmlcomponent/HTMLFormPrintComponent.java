/*
 * Form component used for printing: changeModel adopts the model of another component, found by
 * the id in the compid request parameter, so that component's data is what gets rendered.
 */
package com.syratra.htmlcomponent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTMLFormPrintComponent extends HTMLFormComponent {
	private static final long serialVersionUID = 1L;

	public HTMLFormPrintComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	protected void updateElement() throws Exception {
		super.updateElement();
	}
	protected void changeModel(HttpServletRequest request, HttpServletResponse response){
		try {
			String componentId = request.getParameter("compid");
			HTMLBasicComponent component = getComponentByID(request ,componentId );
			model = component.getModel();
		} catch (Exception e) {
			// changeModel declares no checked exceptions, so any lookup failure is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}
}
