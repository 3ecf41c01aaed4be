package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.ActivitySelectTree;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;

/** 关闭工作流图的命令按钮
 * 当用户点击此命令按钮时关闭当前流程图对应的标签，没有打开的流程图时清空活动树
 */
public class CloseAction extends TipAction {

	private static final long serialVersionUID = -7442817887072997378L;

	public CloseAction(){
		super("关闭(Ctrl+D)",IconResource.getIcon("fileclose"));
	}

	/** 关闭当前流程图并重设背景颜色
	 */
	public void actionPerformed(ActionEvent e) {
		// The tab count is read after removal, so closing the last diagram also empties the
		// activity tree, which stays in its pane for the next diagram.
		DesignerApplet.getApplet().removeCurDiagram();
		JTabbedPane diagrams = DesignerApplet.getApplet().getTabbed();
		int num = diagrams.getTabCount();
		if( num == 0){
			ActivitySelectTree tree = DesignerApplet.getApplet().getTree();
			tree.setDiagram(null);
		}

		// The same background colour goes to the tabs, the newly selected diagram if any, the
		// applet and the split pane.
		diagrams.setBackground(new Color(172,205,236));
		Component diagram = diagrams.getSelectedComponent();
		if ( diagram != null){
			diagram.setBackground(new Color(172,205,236));
		}
		DesignerApplet.getApplet().setBackground(new Color(172,205,236));
		DesignerApplet.getApplet().getSplitPane().setBackground(new Color(172,205,236));
	}

}
