/*
 * A toolbar action labelled as Open, with the file-open icon; its handler does nothing when
 * clicked.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.IconResource;

import java.awt.event.ActionEvent;

/** 打开命令按钮
 * 点击后不执行任何操作
 *
 */
public class ActorSelectAction extends TipAction {

	private static final long serialVersionUID = 2377717155489831289L;

	public ActorSelectAction(){
		super("打开(Ctrl+O)",IconResource.getIcon("fileopen"));
	}

	/**
	 * The empty body means clicking the button has no effect.
	 */
	public void actionPerformed(ActionEvent e) {
	}
}
