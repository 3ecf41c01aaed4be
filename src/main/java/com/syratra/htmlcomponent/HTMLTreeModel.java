/*
 * Supplies the tree component with everything it needs about opaque node objects: root, children,
 * display name, string ID, lookup by ID, link setup and icon name. The component writes getID
 * values into links and maps the posted value back through getObject.
 */
package com.syratra.htmlcomponent;

import java.util.LinkedList;

import org.w3c.dom.Element;

public interface HTMLTreeModel extends HTMLBasicModel{
	public Object getRootNode() throws Exception;
	public LinkedList getChildNodes(Object node) throws Exception;
	public String getName(Object node) throws Exception;
	public String getID(Object node) throws Exception;
	public Object getObject(String id) throws Exception;
	public void setContextNode(Element nodeLink,Object modelNode) throws Exception;
	public String getIcon(Object node);
}
