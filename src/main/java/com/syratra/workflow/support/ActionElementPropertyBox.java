/*
 * Shows one action row as a label beside a checkbox, and moves its label, caption, flag and action
 * class between the Swing widgets, its fields and a DOM element. The constructor splits one string
 * into label, caption and action class. save copies widget state into the fields and refresh
 * pushes the fields back. toElement and fromElement touch only the fields, so call save before
 * toElement and refresh after fromElement to keep the screen and the XML in step.
 */
package com.syratra.workflow.support;

import com.syratra.Tools;

import java.awt.GridLayout;
import java.util.LinkedList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ActionElementPropertyBox extends JPanel
{
  private static final long serialVersionUID = -2631510179795963460L;
JLabel label;
String labelValue;
JCheckBox mayExecuteAction;
String actionAttrValue;
boolean mayExecuteActionValue;
String actionClass = null;

Element element;
  ActionElementPropertyBox(String labelName,  boolean execute)
  {
	// The split must yield at least three items: item 0 is the label, item 1 the checkbox caption
	// and item 2 the action class, each trimmed.
	LinkedList temp = Tools.stringToLinkedList(labelName);
    labelValue = ((String) temp.get(0)).trim();
    this.actionAttrValue = ((String) temp.get(1)).trim();
    actionClass = ((String) temp.get(2)).trim();
    
	setLayout(new GridLayout(1,2));

    mayExecuteActionValue = execute;


    label = new JLabel(labelValue);
    mayExecuteAction = new JCheckBox(actionAttrValue);
   
    mayExecuteAction.setSelected(mayExecuteActionValue);
  
   
    
    add(label);
    add(mayExecuteAction);
   
  }

  public void save() {
    labelValue = label.getText();
    actionAttrValue = mayExecuteAction.getText();
    mayExecuteActionValue = mayExecuteAction.isSelected();
   
  }

  public void refresh() {
    label.setText(labelValue);
    mayExecuteAction.setText(actionAttrValue);
    mayExecuteAction.setSelected(mayExecuteActionValue);
  }

  public Element toElement(Document doc)
  {
    // The element is named after the runtime class and is also kept in the element field.
    element = doc.createElement(getClass().getName());
    element.setAttribute("labelValue",labelValue);
    element.setAttribute("actionAttrValue",actionAttrValue);
    element.setAttribute("mayExecuteActionValue",
                         String.valueOf(mayExecuteActionValue));
    element.setAttribute("className",actionClass);
    return element;
  }

  public void fromElement(Element element) {
    labelValue = element.getAttribute("labelValue");
    actionAttrValue = element.getAttribute("actionAttrValue");
    mayExecuteActionValue = Boolean.parseBoolean(element.getAttribute(
        "mayExecuteActionValue"));
    // className is read only when present, so an element without it keeps the class parsed in the
    // constructor.
    if (element.hasAttribute("className")) actionClass = element.getAttribute("className");
   
  }
}
