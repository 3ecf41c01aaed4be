/*
 * A toolbar action that asks the current diagram to delete its selected components.
 * WorkflowDiagram decides which components go.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

/** 删除命令按钮
 * 获得工作流图中被选中的元素，删除此元素
 */
public class DeleteAction extends TipAction {


	private static final long serialVersionUID = 4339453897659660176L;

	public DeleteAction(){
		super("删掉",IconResource.getIcon("deleteaction"));
	}


	/** 删除当前流程图中被选中的元素
	 */
	public void actionPerformed(ActionEvent e) {
		WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
		// A current diagram must exist, because the result of getCurDiagram is used without a
		// check.
		pdcpd.deleteSelectedComponent();
	}
}
