/*
 * A small dialog that shows two strings, an actor width and an activity height, in labels above an
 * OK and a CANCEL button. Both buttons only dispose of the dialog. OK uses an anonymous listener,
 * while CANCEL uses the dialog's own actionPerformed.
 */
package com.syratra.workflow.define;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * 显示活动者宽度与活动高度的对话框
 * 
 * <p>Title: 工作流设计器</p>
 * 
 */

public class gapDialog extends JDialog implements ActionListener{


	private static final long serialVersionUID = -3464810239675661544L;


	public gapDialog(String actor, String activity){
		 JButton okbt = new JButton("OK");
		 JButton cancelbt = new JButton("CANCEL");
		 
		 // OK closes the dialog through its own listener, so nothing is returned to the caller.
		 okbt.addActionListener(
						new ActionListener() {
							        public void actionPerformed(ActionEvent ae) {
									dispose();
							    }
						}
			 );
		 
			cancelbt.addActionListener(this);
			
			JLabel actorGap = new JLabel();
			// BorderLayout, set below, places the labels, so these coordinates are replaced when
			// the dialog is laid out.
			actorGap.setLocation(50, 20);
			actorGap.setText("活动者宽度： " + actor);
			
			JLabel activityGap = new JLabel();
			activityGap.setLocation(50,40);
			activityGap.setText("活动高度： " + activity);
			
			getContentPane().setLayout(new BorderLayout());
			// The dialog opens at (100,100) with a fixed size of 200x100.
			this.setBounds(100, 100, 200, 100);


			getContentPane().add("North", actorGap);
			getContentPane().add("Center", activityGap);
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(okbt);
			buttonPanel.add(cancelbt);
			getContentPane().add("South", buttonPanel);
		
	}

	/**
	 * CANCEL closes the dialog in the same way OK does.
	 */
	public void actionPerformed(ActionEvent ae) {
       this.dispose();
	}

}
