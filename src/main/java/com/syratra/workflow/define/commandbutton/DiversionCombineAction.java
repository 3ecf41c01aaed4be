/*
 * A toolbar action that calls combine() on the current diagram and then refreshes it. Any
 * exception from combining is printed, and in that case the diagram is not refreshed.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;

import java.awt.event.ActionEvent;

/** 组合转移线的命令按钮
 *组合当前流程图中的转移线
 *
 */
public class DiversionCombineAction extends TipAction {

	private static final long serialVersionUID = -3487156298188122916L;

	public DiversionCombineAction(){
		super("组合",IconResource.getIcon("combine"));
	}

	/** 组合转移线并重绘流程图
	 */
	public void actionPerformed(ActionEvent e) {
		WorkflowDiagram pdcpd = DesignerApplet.getApplet().getCurDiagram();
		try{
			pdcpd.combine();
            // revalidate lays out the diagram's components again before repaint redraws them.
            pdcpd.revalidate();
            pdcpd.repaint();
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
}
