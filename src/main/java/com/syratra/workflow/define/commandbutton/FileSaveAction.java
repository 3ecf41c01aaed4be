/*
 * Saves the current diagram. A diagram still in the unnamed state goes through a save dialog that
 * is given the existing names, and its chosen name is passed to saveAs. Any other state saves in
 * place. Errors from saving are shown in a dialog and printed.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;
import com.syratra.workflow.perform.DiagramManagerRMI;
import com.syratra.workflow.perform.FileSavePanel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class FileSaveAction extends TipAction {
	private static final long serialVersionUID = -1191553019745336895L;
	
	public FileSaveAction() {
		 super("保存(Ctrl+S)",IconResource.getIcon("flow_save"));
	}

	public void actionPerformed(ActionEvent ae) {
		// Declared outside the try block so the outer catch can use it as the dialog parent.
		WorkflowDiagram curDiagram = null;
		try {
			curDiagram = DesignerApplet.getApplet().getCurDiagram();
			DiagramManagerRMI diagramManager = DesignerApplet.getApplet().getDiagramManager();
			String state = curDiagram.getState();
			// Only the exact unnamed marker opens the dialog. A null state or any other state
			// falls through to save().
			if (state != null && state.equals("未命名")) { //the file not named
				FileSavePanel fileDialog = new FileSavePanel(curDiagram, diagramManager.getDiagramNames().iterator());
				fileDialog.setVisible(true);
				if (fileDialog.YES_OR_NO.equals("yes")) {
					try {
						String fileName = fileDialog.getSelectFile();
						curDiagram.saveAs(fileName);
					} catch (Exception e) {
						// This inner catch handles saveAs failures itself, so they never reach the
						// outer catch's wrapped message.
						JOptionPane.showMessageDialog(curDiagram,e.getMessage());
						e.printStackTrace();
					}
				}
			} else 
				curDiagram.save(); //named
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(curDiagram,"由于"+e.getMessage()+"原因，文件保存错误");
		}
	}

}
