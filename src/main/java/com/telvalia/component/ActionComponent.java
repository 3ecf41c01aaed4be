/*
 * An HTML component that adds nothing to HTMLBasicComponent beyond taking a parent.
 */
package com.telvalia.component;

import com.syratra.htmlcomponent.HTMLBasicComponent;

public class ActionComponent extends HTMLBasicComponent {

	public ActionComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}


}
