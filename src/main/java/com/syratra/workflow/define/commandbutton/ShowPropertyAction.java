/*
 * Opens the properties dialog of the selected component in the current diagram, casting it to
 * FlowComponent.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.FlowComponent;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

public class ShowPropertyAction extends TipAction{

	private static final long serialVersionUID = -4920812264552995132L;
	
	public ShowPropertyAction() {
		super("显示属性对话框",IconResource.getIcon("propertyaction"));
	}
	
	public void actionPerformed(ActionEvent ae) {
		WorkflowDiagram curDiagram = DesignerApplet.getApplet().getCurDiagram();

		// Requires exactly one selected component. With none selected, or with two or more,
		// nothing happens.
		if(curDiagram.getCurrComponent().size() == 1)
			((FlowComponent)curDiagram.getCurrComponent().get(0)).showPropertiesDialog();
	}
}
