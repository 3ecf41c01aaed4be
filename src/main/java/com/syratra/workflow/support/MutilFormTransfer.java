/*
 * Designer-side transfer definition for multi-form processes. It has no template panel of its own
 * and offers per-activity "基本属性" and "任务属性" panels, so each activity picks its own template there.
 * Its XML element records MutilFormTransferDef as transferDef.
 */
package com.syratra.workflow.support;

import com.syratra.workflow.define.ActivityTaskDefinePanel;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.Transfer;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MutilFormTransfer implements Transfer {

	private String templateName = null;

	public MutilFormTransfer() throws Exception {
	}

	public JPanel getTemplatePanel() {
		return new JPanel();
	}

	/**
	 * New panel objects are created on every call, so state lives in the panels the caller keeps,
	 * not in this object.
	 */
	public Map getActivityPanels() {
		Map result = new HashMap();
		result.put("基本属性", new MutilFormActivityPanel());
		result.put("任务属性", new ActivityTaskDefinePanel());
		return result;
	}

	/**
	 * Nothing is stored here; saving only asks the current diagram to rebuild its activity panel.
	 */
	public void save() throws Exception {
		//重画活动面板
		DesignerApplet.getApplet().getCurDiagram().rebuildActivityPanel();
	}

	public void refresh() {
	}

	public Element toXMLElement(Document doc) {
		String className = getClass().getName();
		Element e = doc.createElement(className);
		e.setAttribute("name", templateName);
		e.setAttribute("transferDef",
				"com.syratra.workflow.support.MutilFormTransferDef");
		return e;
	}
	
	public void fromXMLElement(Element e) throws Exception {
	}

	public TransferInstance createInstance(ProcessInstance processIns)
	throws Exception {
		return null;
	}
}
