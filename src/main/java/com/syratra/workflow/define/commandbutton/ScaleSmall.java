/*
 * Zooms the current diagram by calling resetinit with true and then setScale, and finally
 * revalidates the grandparent container so the new size is laid out.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

public class ScaleSmall extends TipAction {

	private static final long serialVersionUID = -4959655881381725129L;

	public ScaleSmall() {
		super("缩小",IconResource.getIcon("flow_small"));
	}

	public void actionPerformed(ActionEvent ae) {
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		diagram.resetinit(true);
		diagram.setScale();
		diagram.getParent().getParent().validate();
	}

}
