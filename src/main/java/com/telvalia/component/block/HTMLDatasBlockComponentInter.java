/*
 * Lets a block component be given its head, left and table components and return its table
 * component.
 */
package com.telvalia.component.block;

import com.syratra.htmlcomponent.HTMLBasicComponent;

public interface HTMLDatasBlockComponentInter {
	public void setBlockHeadComponent(HTMLBasicComponent component);

	public void setBlockLeftComponent(HTMLBasicComponent component);

	public void setTableBlockComponent(HTMLBasicComponent component);

	public HTMLBasicComponent getTableBlockComponent();
}
