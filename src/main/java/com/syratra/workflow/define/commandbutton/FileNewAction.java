/*
 * A toolbar action labelled New that asks the designer applet to create a new diagram.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;

import java.awt.event.ActionEvent;

/**
 * <p>Title: 工作流软件包</p>
 *
 * <p>Description:流程定义设计器中文件新建命令的命令按钮类 </p>
 *
 */
public class FileNewAction extends TipAction {


	private static final long serialVersionUID = 3708786694972603513L;

	/**
	 * 文件新建命令的命令按钮的构造函数
	 */
	public FileNewAction(){
		super("新建(Ctrl+N)",IconResource.getIcon("filenew"));
	}

	/** 新建一个流程图
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// All the work of creating the diagram is done by the applet's fileNew method.
		DesignerApplet.getApplet().fileNew();
	}
}
