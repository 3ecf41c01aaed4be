/*
 * Model contract for UserMapFormComponent: it supplies the subsystem collection and fills the
 * cloned element at each index.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLFormModel;

import java.util.Collection;

import org.w3c.dom.Element;

public interface UserMapFormModel extends HTMLFormModel{
	public Collection getSubSystem();
	public void modifyElement(Element e,int index) throws Exception;
}
