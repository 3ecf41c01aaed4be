/*
 * Builds a modal dialog for editing one activity: a name field on top, one tab per property panel
 * the activity holds, and confirm and cancel buttons below. Panels are listed in the order given
 * by getPanelNames and looked up by that name in the activity's panel map, each refreshed before
 * it is shown. Confirm writes the name, calls save on every panel, closes the dialog, repaints the
 * activity and refreshes the designer tree; cancel only closes it.
 */
package com.syratra.workflow.define;

import com.syratra.Tools;
import com.syratra.workflow.support.ActivityPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * 活动属性对话框：活动名称，以及活动属性面板（由流程图的传递对象给出，如基本属性、任务属性）
 */
public class ActivityPropertiesDialog extends JDialog implements ActionListener{

	private static final long serialVersionUID = 6013962880390180218L;

	private Activity activity = null;

	private JTextField name = null;

	private JTabbedPane tab = new JTabbedPane();

	/**
	 * The panels shown, in tab order, kept so that confirm can save each one.
	 */
	private LinkedList panels = new LinkedList();

	private JButton buttonConfig = null;

	private JButton buttonCancel = null;

	/**
	 * Each panel is refreshed from its saved values when the dialog opens, so what was changed
	 * and cancelled last time is not shown again.
	 */
	public ActivityPropertiesDialog(Activity owner){
		// The activity's enclosing window must be a Frame, or this cast throws.
		super((Frame)Tools.getParentWindow(owner));
		// Modal, so while the dialog is shown the other designer windows take no input.
		this.setModal(true);
		activity = owner;
		this.setBackground(new Color(204,204,204));
		this.setSize(450,400);
		this.setLocation(300,185);

		name = new JTextField(owner.toString());
		Box box = new Box(BoxLayout.X_AXIS);
		box.add(new JLabel("请输入活动名称："));
		box.add(name);
		this.getContentPane().add(BorderLayout.NORTH,box);
		this.getContentPane().add(BorderLayout.CENTER,tab);
		this.getContentPane().setBackground(new Color(204,204,204));
		tab.setBackground(new Color(204,204,204));

		LinkedList names = owner.getPanelNames();
		for(int i = 0;i < names.size();i++){
			// The panel map is keyed by the same names as the tab titles.
			ActivityPanel panel = (ActivityPanel)owner.getActivityPanel().get(names.get(i));
			panel.refresh();
			panels.add(panel);
			tab.add((String)names.get(i),new JScrollPane(panel));
		}
		// Without a transfer the activity has no panels yet.
		if(names.size() == 0){
			JPanel empty = new JPanel();
			empty.add(new JLabel("请先选择流程图的传递对象"));
			// The placeholder tab takes the basic panel's title.
			tab.add(Activity.BASIC_PANEL,empty);
		}

		JPanel panel = new JPanel();
		this.getContentPane().add(BorderLayout.SOUTH,panel);
		panel.setBackground(new Color(204,204,204));
		buttonConfig = new JButton("确认");
		// Pressing Enter in the dialog acts as a click on confirm.
		this.getRootPane().setDefaultButton(buttonConfig);
		panel.add(buttonConfig);
		buttonConfig.addActionListener(this);
		buttonCancel = new JButton("取消");
		panel.add(buttonCancel);
		buttonCancel.addActionListener(this);
	}

	/**
	 * Confirm stores the name and lets every panel save what was entered; cancel keeps the saved
	 * values.
	 */
	public void actionPerformed(ActionEvent ev){
		if(ev.getSource().equals(buttonConfig)){
			activity.setName(name.getText());
			for(int i = 0;i < panels.size();i++){
				((ActivityPanel)panels.get(i)).save();
			}
			this.dispose();
			activity.repaint();
			DesignerApplet.getApplet().treeChange();
		}
		if(ev.getSource().equals(buttonCancel)){
			this.dispose();
		}
	}
}
