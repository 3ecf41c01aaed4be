/*
 * Builds the designer's fixed toolbar: the constructor adds command actions in six groups split by
 * separators, and every add goes through the overridden add(Action) below. That override turns a
 * TipAction's tip into the button tooltip and, when the action brings no usable icon, into a text
 * label instead. The bar keeps no state of its own beyond what JToolBar holds.
 */
package com.syratra.workflow.define;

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
import com.syratra.workflow.define.commandbutton.gapPropertiesAction;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * 主工具栏：文件、编辑、检查、转移组合、缩放、属性、打印等命令按钮。
 * 	   按钮只显示图标，提示为命令的说明；没有图标时按钮显示说明文字。
 */
public class MainToolBar extends JToolBar{

	private static final long serialVersionUID = -7968187460437232093L;

	public MainToolBar(){
		super();
		// A non-floating bar stays docked and cannot be dragged out of the window.
		setFloatable(false);
		// The order of these calls is the left-to-right order of the buttons, and each call runs
		// the overridden add below.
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
		add(new CheckAction());
		add(new DiversionCombineAction());
		add(new DiversionSplitAction());
		addSeparator();
		add(new ScaleLarge());
		add(new ScaleSmall());
		add(new ColorChooseAction());
		addSeparator();
		add(new ShowPropertyAction());
		add(new gapPropertiesAction());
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
			// A null icon and an icon whose width is zero or negative are treated alike as an icon
			// that could not be loaded.
			if(button.getIcon() == null || button.getIcon().getIconWidth() <= 0){
				// The icon is cleared so that only the text label is drawn.
				button.setIcon(null);
				// Only a "(" after the first character cuts the text. With no "(" indexOf gives
				// -1, and a tip that starts with "(" gives 0, so in both cases the whole tip is
				// shown.
				button.setText(tip.indexOf("(") > 0 ? tip.substring(0,tip.indexOf("(")) : tip);
			}
		}
		// Actions that are not TipActions get the plain button from JToolBar unchanged.
		return button;
	}
}
