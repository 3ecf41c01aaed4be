/*
 * Declares one method that modifies a cell in a DOM document.
 */
package com.syratra.baseadapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface AddupModel {

	 public void modifyAddupCell(Document document,Element callout,int objtype ) throws Exception;

}
