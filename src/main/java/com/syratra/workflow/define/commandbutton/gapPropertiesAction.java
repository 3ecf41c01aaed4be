/*
 * Opens the gap dialog for the actor and activity spacing, prefilled as strings.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.gapDialog;

import java.awt.event.ActionEvent;

public class gapPropertiesAction extends TipAction{

	private static final long serialVersionUID = -7292486481134745021L;
	
	public gapPropertiesAction() {
		super("属性（执行者间距，活动间距）",IconResource.getIcon("fileopen"));
	}
	
	public void actionPerformed(ActionEvent ae) {
		// These fixed defaults, 30 for actor gap and 100 for activity gap, are shown every time.
		// The action reads nothing back from the dialog.
		int gapactor = 30;
		int gapactivity = 100;

		gapDialog gapdialog = new gapDialog(Integer.toString(gapactor),Integer.toString(gapactivity));
		gapdialog.validate();
		gapdialog.setVisible(true);
		
	}
}
