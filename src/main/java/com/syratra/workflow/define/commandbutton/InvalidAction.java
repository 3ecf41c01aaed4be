/*
 * Removes the selected component of the current diagram by calling deleteSelectedComponent with
 * true. WorkflowDiagram decides what that flag changes.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

public class InvalidAction extends TipAction{

	private static final long serialVersionUID = 4339453897659660176L;
	
	public InvalidAction() {
		super("去掉",IconResource.getIcon("deleteaction"));
	}
	public void actionPerformed(ActionEvent ae) {
		WorkflowDiagram curDiagram = DesignerApplet.getApplet().getCurDiagram();

		curDiagram.deleteSelectedComponent(true);
	}
}
