package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

/**
 * Prints the current diagram, which itself serves as the Printable.
 */
public class PrintFlowAction extends TipAction{

	private static final long serialVersionUID = 4029771528025520210L;
	
	//create the print action
	public PrintFlowAction() {
		super("打印流程图",IconResource.getIcon("PrintFlowAction"));
	}
	//print the current diagram
	public void actionPerformed(ActionEvent e) {
		//get the reference of diagram
		WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
		//get the printer job
		PrinterJob pj = PrinterJob.getPrinterJob();
		//set the printable from the printerjob
		PageFormat pageFormat = PrintSetupAction.pageFormat;
		pj.setPrintable(diagram, pageFormat != null ? pageFormat : pj.defaultPage());
		//print 
		try {
			// Printing starts only if the user confirms the print dialog; cancelling returns
			// without a message.
			if (pj.printDialog()) {
				JOptionPane.showMessageDialog(null,"print begin");
				pj.print();
				JOptionPane.showMessageDialog(null,"pint end");
			}
				
		} catch (PrinterException pe) { 
			// Printer errors go to standard error and are shown to the user in a dialog.
			System.err.println(pe);
			JOptionPane.showMessageDialog(null, "print failed: " + pe.getMessage(), "print", JOptionPane.ERROR_MESSAGE);
		}
	}
}
