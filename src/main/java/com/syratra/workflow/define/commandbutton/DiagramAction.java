/*
 * A toolbar action that opens the properties dialog for the current diagram. Any exception raised
 * while building or showing the dialog is caught, reported to the user in a message box and
 * printed.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.DiagramPropertiesDialog;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 *
 *传递对象: 属性对话框
 * <p>Title: 工作流设计器</p>
 * <p>Description: 打开当前流程图的属性对话框</p>
 *
 */
public class DiagramAction extends TipAction {


	private static final long serialVersionUID = -4752614177824278539L;

	public DiagramAction(){
		super("传递对象",IconResource.getIcon("fileopen"));
	}


	public void actionPerformed(ActionEvent e) {

		// This reference serves only as the parent component of the error message box below.
		WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();

        try {
    		// The dialog is built for the diagram fetched again from the applet, which is the same
    		// current diagram.
    		DiagramPropertiesDialog diagramDialog = new DiagramPropertiesDialog(DesignerApplet.getApplet().getCurDiagram());
    		// setFileOperation is called before the dialog is validated and shown.
    		diagramDialog.setFileOperation();
    		diagramDialog.validate();
    		diagramDialog.setVisible(true);
		} catch (Exception e1) {
            JOptionPane.showMessageDialog(pdcpd,"系统错误");
        	e1.printStackTrace();
		}
	}
}
