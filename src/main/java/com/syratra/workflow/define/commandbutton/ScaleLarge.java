/*
 * Zooms the current diagram by calling resetinit with false and then setScale, and finally
 * revalidates the grandparent container so the new size is laid out.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

public class ScaleLarge extends TipAction {

	private static final long serialVersionUID = -6216176421679605383L;

	public ScaleLarge() {
		super("放大",IconResource.getIcon("flow_large"));
	}

	public void actionPerformed(ActionEvent ae) {
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		// ScaleSmall passes true here. The flag is the only difference between the two actions.
		diagram.resetinit(false);
		diagram.setScale();
		diagram.getParent().getParent().validate();
	}
}
