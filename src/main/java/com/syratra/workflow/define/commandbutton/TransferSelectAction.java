/*
 * Opens the current diagram's own properties dialog, where the transfer object is chosen. No
 * single component's dialog is used.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

public class TransferSelectAction extends TipAction{

	private static final long serialVersionUID = -4681897716504365944L;
	
	public TransferSelectAction() {
		super("选择传递对象",IconResource.getIcon("select_transfer"));
	}
	
	public void actionPerformed(ActionEvent ae) {
		WorkflowDiagram curDiagram = DesignerApplet.getApplet().getCurDiagram();

		curDiagram.showPropertiesDialog();
	}
}
