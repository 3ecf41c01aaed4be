package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.CheckOutPane;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.check.CheckerGroup;

import java.awt.event.ActionEvent;

/** 检查组件的命令按钮
 * 当用户点击命令按钮后，检查当前流程图的所有组件。
 *
 */
public class CheckAction extends TipAction {

	private static final long serialVersionUID = 7859633473174418449L;

	public CheckAction(){
		super("检查",IconResource.getIcon("filecheck"));
	}
    /**
     *  执行检查群组中的所有检查。
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // The messages of every checker are shown in the check-out pane below the diagrams.
        CheckerGroup checkers = DesignerApplet.getApplet().getCheckerGroup();
        checkers.check();
        ((CheckOutPane)DesignerApplet.getApplet().getSplitPane().getBottomComponent())
            .addCheckResult(checkers.getResult());
    }
}
