package com.syratra.workflow.define;

import com.syratra.workflow.define.check.CheckerGroup;
import com.syratra.workflow.define.commandbutton.CheckAction;
import com.syratra.workflow.define.commandbutton.CloseAction;
import com.syratra.workflow.define.commandbutton.ColorChooseAction;
import com.syratra.workflow.define.commandbutton.DeleteAction;
import com.syratra.workflow.define.commandbutton.DiagramDeleteAction;
import com.syratra.workflow.define.commandbutton.DiversionCombineAction;
import com.syratra.workflow.define.commandbutton.DiversionSplitAction;
import com.syratra.workflow.define.commandbutton.FileNewAction;
import com.syratra.workflow.define.commandbutton.FileOpenAction;
import com.syratra.workflow.define.commandbutton.FileSaveAction;
import com.syratra.workflow.define.commandbutton.FileSaveAsAction;
import com.syratra.workflow.define.commandbutton.InvalidAction;
import com.syratra.workflow.define.commandbutton.PrintFlowAction;
import com.syratra.workflow.define.commandbutton.PrintSetupAction;
import com.syratra.workflow.define.commandbutton.RedoAction;
import com.syratra.workflow.define.commandbutton.ScaleLarge;
import com.syratra.workflow.define.commandbutton.ScaleSmall;
import com.syratra.workflow.define.commandbutton.ShowPropertyAction;
import com.syratra.workflow.define.commandbutton.TipAction;
import com.syratra.workflow.define.commandbutton.TransferSelectAction;
import com.syratra.workflow.define.commandbutton.UndoAction;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * 主工具栏：文件、编辑、检查、转移组合、缩放、属性、打印等命令按钮。
 * 	   按钮只显示图标，提示为命令的说明；没有图标时按钮显示说明文字。
 */
public class MainToolBar extends JToolBar{

	private static final long serialVersionUID = -7968187460437232093L;

	public MainToolBar(){
		super();
		setFloatable(false);
		add(new FileNewAction());
		add(new FileOpenAction());
		add(new CloseAction());
		add(new FileSaveAction());
		add(new FileSaveAsAction());
		add(new DiagramDeleteAction());
		addSeparator();
		add(new UndoAction());
		add(new RedoAction());
		add(new DeleteAction());
		add(new InvalidAction());
		addSeparator();
		JButton check = add(new CheckAction());
		// The check action only runs the checks; its results are shown once it has finished.
		check.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						showCheckResult();
					}
				});
			}
		});
		add(new DiversionCombineAction());
		add(new DiversionSplitAction());
		addSeparator();
		add(new ScaleLarge());
		add(new ScaleSmall());
		add(new ColorChooseAction());
		addSeparator();
		add(new ShowPropertyAction());
		add(new TransferSelectAction());
		addSeparator();
		add(new PrintFlowAction());
		add(new PrintSetupAction());
	}

	/**
	 * The tip of a TipAction becomes the button's tooltip. When the icon could not be loaded the
	 * button shows the tip instead, without its shortcut, e.g. "新建" for "新建(Ctrl+N)".
	 */
	public JButton add(Action a){
		JButton button = super.add(a);
		if(a instanceof TipAction){
			String tip = ((TipAction)a).getTip();
			button.setToolTipText(tip);
			if(button.getIcon() == null || button.getIcon().getIconWidth() <= 0){
				button.setIcon(null);
				button.setText(tip.indexOf("(") > 0 ? tip.substring(0,tip.indexOf("(")) : tip);
			}
		}
		return button;
	}

	/**
	 * 在对话框中显示检查结果
	 */
	private void showCheckResult(){
		DesignerApplet applet = DesignerApplet.getApplet();
		CheckerGroup checkers = applet.getCheckerGroup();
		LinkedList results = new LinkedList();
		Iterator it = checkers.getResult();
		while(it.hasNext()){
			results.add(it.next().toString().trim());
		}
		if(results.size() == 0){
			results.add("检查完毕，没有发现问题");
		}
		CheckOutPane pane = new CheckOutPane();
		pane.addCheckResult(results.iterator());
		JDialog dialog = new JDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class,this),"检查结果",true);
		dialog.getContentPane().add(BorderLayout.CENTER,pane);
		dialog.setSize(400,250);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
}
