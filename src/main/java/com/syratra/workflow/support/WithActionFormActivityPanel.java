/*
 * Swing editor for an activity's per-field settings: a vertical box of property boxes inside a
 * scroll pane. Boxes come either from a list of input names or from a saved XML element, and save,
 * refresh and toXMLElement walk the box's children in order, forwarding to each one. A trailing
 * comma in a name marks an action entry instead of a plain field.
 */
package com.syratra.workflow.support;

import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WithActionFormActivityPanel  extends ActivityPanel {

	private static final long serialVersionUID = -4657691272230119248L;
	
	Box box=new Box(BoxLayout.Y_AXIS);

	/**
	 * Leaves the box empty so fromXMLElement can fill it.
	 */
	public WithActionFormActivityPanel() {
		add(new JScrollPane(box));
	}

	public WithActionFormActivityPanel(LinkedList inputNames) {
		for(int i=0; i<inputNames.size(); i++) {
			// Plain names get a field box with reading allowed and writing and not-null off, going
			// by the argument order used in fromXMLElement.
			if(((String)inputNames.get(i)).endsWith(",")) {
				box.add(new ActionElementPropertyBox(inputNames.get(i).toString(),false));
			}
			else {
				box.add(new ElementPropertyBox(inputNames.get(i).toString(),true,false,false));
			}
		}
		add(new JScrollPane(box));
	}

	public ActivityPanel getActivityPanel() {
		return this;
	}

	public void save() {
		for(int i=0; i<box.getComponentCount(); i++) {
			if(box.getComponent(i) instanceof ActionElementPropertyBox) {
				((ActionElementPropertyBox)box.getComponent(i)).save();
			}
			if(box.getComponent(i) instanceof ElementPropertyBox) {
				((ElementPropertyBox)box.getComponent(i)).save();
			}
		}
	}

	public void refresh() {
		for(int i=0; i<box.getComponentCount(); i++) {
			if(box.getComponent(i) instanceof ActionElementPropertyBox) {
				((ActionElementPropertyBox)box.getComponent(i)).refresh();
			}
			if(box.getComponent(i) instanceof ElementPropertyBox) {
				((ElementPropertyBox)box.getComponent(i)).refresh();
			}
		}
	}

	public Element toXMLElement(Document doc) {
		Element element=doc.createElement(getClass().getName());
		for(int i=0; i<box.getComponentCount(); i++) {
			if(box.getComponent(i) instanceof ActionElementPropertyBox) {
				element.appendChild(((ActionElementPropertyBox)box.getComponent(i)).toElement(doc));
			}
			if(box.getComponent(i) instanceof ElementPropertyBox) {
				element.appendChild(((ElementPropertyBox)box.getComponent(i)).toElement(doc));
			}
		}
		return	element;
	}

	/**
	 * Adds to any boxes already present. Every child node is cast to Element, so the input may
	 * hold only element children; a missing flag attribute reads as an empty string and so counts
	 * as false.
	 */
	public void fromXMLElement(Element e) {
		NodeList nodeList=e.getChildNodes();
		for(int i=0; i<nodeList.getLength(); i++) {
			String	panelName=nodeList.item(i).getNodeName();
			String	labelValue=((Element)nodeList.item(i)).getAttribute("labelValue");
			if(panelName.equals("com.syratra.workflow.support.ElementPropertyBox")) {	
				boolean	mayReadValue=false;
				if(((Element)nodeList.item(i)).getAttribute("mayReadValue").equals("true")) {
					mayReadValue=true;
				}
				boolean	mayWriteValue=false;
				if(((Element)nodeList.item(i)).getAttribute("mayWriteValue").equals("true")) {
					mayWriteValue=true;
				}
				boolean	notNullValue=false;
				if(((Element)nodeList.item(i)).getAttribute("notNullValue").equals("true")) {
					notNullValue=true;
				}
				ElementPropertyBox	elementPB=new ElementPropertyBox(labelValue,mayReadValue,mayWriteValue,notNullValue);
				box.add(elementPB);
			}
			if(panelName.equals("com.syratra.workflow.support.ActionElementPropertyBox")) {	
				boolean	mayExecuteValue=false;
				if(((Element)nodeList.item(i)).getAttribute("mayExecuteActionValue").equals("true")) {
					mayExecuteValue=true;
				}
				// Rebuilds the comma-terminated form the list constructor recognises: label Total,
				// action approve and class a.B give Total,approve,a.B, here.
				labelValue=labelValue+","+((Element)nodeList.item(i)).getAttribute("actionAttrValue")+",";
				labelValue=labelValue+((Element)nodeList.item(i)).getAttribute("className")+",";
				ActionElementPropertyBox	elementPB=new ActionElementPropertyBox(labelValue,mayExecuteValue);
				box.add(elementPB);
			}
		}
	}

}
