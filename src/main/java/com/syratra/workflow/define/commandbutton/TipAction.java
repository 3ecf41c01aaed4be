package com.syratra.workflow.define.commandbutton;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * @Description: Display the prompt words
 * 
 * @File: TipAction.java
 */
public abstract class TipAction extends AbstractAction {

	private String tip = null;
	/**
	 * if the action button has an icon, set the action name as  null
	 * @param tip
	 * @param icon
	 */
	public TipAction(String tip ,ImageIcon icon ) {
		// The name is null so buttons built from this action show only the icon, while the text is
		// kept for getTip.
		super(null,icon);
		this.tip = tip;
	}

	public String getTip() {
		return tip;
	}
}
