/*
 * Undoes the last edit on the current diagram by delegating to its undo method. The undo history
 * lives in WorkflowDiagram.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

public class UndoAction extends TipAction{

	private static final long serialVersionUID = -6633187923964697395L;
	
	public UndoAction() {
		super("撤消(Ctrl+Z)",IconResource.getIcon("flow_undo"));
	}

	public void actionPerformed(ActionEvent e) {
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		diagram.undo();
	}
}
