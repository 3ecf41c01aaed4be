/*
 * Modal dialog that lists the template manager's names ending with a fixed suffix and, on confirm,
 * loads the chosen template. The caller opens it with setVisible(true), which blocks until
 * dispose, and then reads getSelectName and getSelectTemplate. Both keep their empty-string and
 * null defaults when the user cancels or the load fails.
 */
package com.syratra.workflow.support;

import com.syratra.Tools;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManagerRMI;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FormFileSelector extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1405244291427537705L;

	/**
	 * 模板客户端
	 */
	TemplateManagerRMI manager = null;

	/**
	 * 选择的模板
	 */
	Template template = null;

	/**
	 * 模板名称
	 */
	String tempateName = "";

	/**
	 * 模板名字列表
	 */
	LinkedList templateList = null;

	/**
	 * 模板选择列表
	 */
	JList table = null;

	/**
	 * '确认'按钮
	 */
	JButton button = null;

	/**
	 * 创建一个新实例 FormFileSelector.
	 * 
	 * @param templateManager
	 *            模板管理器
	 * @param comp
	 *            JComponent
	 * @throws Exception
	 */
	public FormFileSelector(TemplateManagerRMI templateManager, JComponent comp) throws Exception
	{
		// The cast requires the window that holds comp to be a Dialog.
		super((Dialog) Tools.getParentWindow(comp));
		this.setModal(true);
		this.manager = templateManager;
		this.setName("\u6587\u4ef6\u76ee\u5f55");
		this.setSize(350, 280);
		this.setLocation(337,215);
		templateList = manager.getTemplateNames();// 此刻获取的是所有的模板而不是表单模板
		// 过滤名字
		for (int i = 0; i < templateList.size(); i++)
		{
			// Removing at i shifts the next name into slot i, so i is stepped back to test that
			// slot again. For [a, b, c] with only c matching, a and then b are removed at index 0,
			// and c stays.
			if (!((String) templateList.get(i)).endsWith("\u5355"))
			{
				templateList.remove(i);
				i--;
			}
		}

		// The array has one more slot than the list, and that slot stays null. With no names left,
		// cells[0] is that null, so no row is preselected.
		String[] cells = new String[templateList.size() + 1];
		for (int i = 0; i < templateList.size(); i++)
		{
			cells[i] = (String) templateList.get(i);
		}
		table = new JList(cells);
		if (cells[0] != null)
		{
			table.setSelectedIndex(0);
		}
		JScrollPane panel = new JScrollPane(table);
		panel.setLocation(0, 0);
		panel.setSize(300, 200);
		this.getContentPane().add(BorderLayout.CENTER, panel);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout());
		this.getContentPane().add(BorderLayout.SOUTH, buttonPane);

		button = new JButton("\u786e\u8ba4");
		buttonPane.add(button);
		button.addActionListener(this);

		JButton cancel = new JButton("\u53d6\u6d88");
		buttonPane.add(cancel);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dispose();
			}
		});
	}

	/**
	 * 确认键事件
	 * 
	 * @param ae
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource().equals(button))
		{
			try
			{
				// A selection index outside the list, either no selection or the extra null row,
				// makes get throw. The catch then shows the message and the dialog stays open.
				tempateName = (String) templateList.get(table.getSelectedIndex()); // 选择的模板名称
				template = manager.getTemplateByName(tempateName); // 选择得模板
				this.dispose();
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "\u9009\u62e9\u7684\u6a21\u677f\u9519\u8bef"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取模板的名称
	 * 
	 * @return String 模板名称
	 */
	public String getSelectName()
	{
		return tempateName;
	}

	/**
	 * 获取模板文件
	 * 
	 * @return Template 选择的模板
	 */
	public Template getSelectTemplate()
	{
		return template;
	}
}
