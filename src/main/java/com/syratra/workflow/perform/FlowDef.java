/*
 * Serializable base for flow definitions holding an id and a name; both stay empty until
 * setElement copies them from the element's attributes and keeps the element.
 */
package com.syratra.workflow.perform;

import java.io.Serializable;

import org.w3c.dom.Element;

public class FlowDef implements Serializable {
  private static final long serialVersionUID = 903200361815906617L;

  protected String ID = "";

  private Element e;

  protected String name = "";

  public String getID() {
    return ID;
  }

  public String getName() {
    return name;
  }

  public void setElement(Element e) {
    this.ID = e.getAttribute("id");
    this.name = e.getAttribute("name");
    this.e = e;
  }

  public Element getElement() {
    return this.e;
  }
}
