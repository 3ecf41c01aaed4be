package com.syratra.workflow.define;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * 执行者头和活动上可直接编辑的名称框，字体随流程图的缩放比例变化。
 */
public class ActText extends JTextField {

	private static final long serialVersionUID = 6250814237609460823L;

	/**
	 * The font is 18 pt at scale 1, as ActorHead.setScale sets it on zooming. Finishing an edit,
	 * by Enter or by leaving the field, refreshes the activity tree so it shows the new name.
	 */
	public ActText(String text, float scale) {
		super(text);
		setFont(new Font("TimesRoman", Font.PLAIN, (int)(18 * scale)));
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nameChanged();
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				nameChanged();
			}
		});
	}

	private void nameChanged() {
		DesignerApplet applet = DesignerApplet.getApplet();
		if(applet != null && applet.getTree() != null) {
			applet.treeChange();
		}
	}

	/**
	 * 名称框的文字，即执行者或活动的名称
	 */
	public String toString() {
		return getText();
	}
}
