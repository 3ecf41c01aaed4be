/*
 * A row source configured by an XML element, queried by table and condition, then closed.
 */
package com.syratra.dbtools;

import java.util.Iterator;

import org.w3c.dom.Element;

public interface ObjectSource
{
	public Iterator getData(String tableName, String condition);
	public void setEnvironment(Element e);
	public void close();
}
