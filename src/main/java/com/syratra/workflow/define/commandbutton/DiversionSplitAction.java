/*
 * A toolbar action that takes every selected Diversion out of its diversion group and clears its
 * group reference. Afterwards, clearEmptyGroup is called on the diagram so that groups left with
 * no diversions can be removed.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.Diversion;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

/** 拆分转移线的命令按钮
 *将选中的转移线从所在的转移组中拆分出来
 *
 */
public class DiversionSplitAction extends TipAction {

	private static final long serialVersionUID = -7812649926133941029L;

	public DiversionSplitAction(){
		super("拆分",IconResource.getIcon("split"));
	}

	/** 将选中的转移线移出所在的转移组，并清除空的转移组
	 */
	public void actionPerformed(ActionEvent e) {
		WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
		for(int i=0; i<pdcpd.getCurrComponent().size(); i++){
			if(pdcpd.getCurrComponent().get(i) instanceof Diversion){
				Diversion diversion = (Diversion)pdcpd.getCurrComponent().get(i);
				// Diversions that are not in any group are skipped.
				if(diversion.getDiversionGroup()!=null){
					diversion.getDiversionGroup().getDiversionList().remove(diversion);
					diversion.setDiversionGroup(null);
				}
			}
		}
		// This runs once, after all selected diversions have been detached, so a group emptied by
		// this loop can also be cleared.
		pdcpd.clearEmptyGroup();
	}
}
