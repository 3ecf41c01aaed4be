/*
 * Redoes the last undone edit on the current diagram by delegating to its redo method. The redo
 * history lives in WorkflowDiagram.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

public class RedoAction extends TipAction{

	private static final long serialVersionUID = -7627857970379944518L;
	
	public RedoAction() {
		super("恢复(Ctrl+Y)",IconResource.getIcon("flow_redo"));
	}

	public void actionPerformed(ActionEvent ae) {
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		diagram.redo();
	}
}
