/*
 * Base for Swing activity editors: save pulls widget state into fields, refresh pushes it back,
 * and the XML methods persist it.
 */
package com.syratra.workflow.support;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class ActivityPanel extends JPanel {
  public ActivityPanel() {
    super();
  }

  public abstract void save();
  public abstract void refresh();
  public abstract Element toXMLElement(Document document);
  public abstract void fromXMLElement(Element element);
}
