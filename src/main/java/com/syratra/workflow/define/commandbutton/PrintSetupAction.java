/*
 * Shows the platform page setup dialog and keeps the result for later print jobs.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.IconResource;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

public class PrintSetupAction extends TipAction{
	
	private static final long serialVersionUID = -2718488066256797430L;
	
	/**
	 * Shared with PrintFlowAction, which uses the job's default page while this is still null.
	 */
	static PageFormat pageFormat;
	
	public PrintSetupAction() {
		super("打印设置",IconResource.getIcon("PrintSetupAction"));
	}
	
	public void actionPerformed(ActionEvent e) {
		PrinterJob PrintJob = PrinterJob.getPrinterJob();
		if (pageFormat == null) pageFormat = PrintJob.defaultPage();
		// pageDialog returns the page format it was given if the user cancels, so a cancel keeps
		// the earlier settings.
		pageFormat = PrintJob.pageDialog(pageFormat);
	}
}
