/*
 * Tree-model contract that adds a type-aware checked lookup and a setResult that applies a
 * submitted result string.
 */
package com.syratra.resource;

import com.syratra.htmlcomponent.HTMLTreeModel;

public interface RightTypeCheckedTreeModel extends HTMLTreeModel {

	public boolean getChecked(Object o,String rightType);
	public void setResult(String result) throws Exception;
}
