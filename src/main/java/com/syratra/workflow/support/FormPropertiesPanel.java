/*
 * Panel with a template-name text field and a browse button. The button opens FormFileSelector and
 * copies the chosen name and template back into this panel. A changed name is announced as a
 * templateName property change, so listeners on this panel learn of new selections.
 */
package com.syratra.workflow.support;

import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManagerRMI;
import com.syratra.workflow.define.DesignerApplet;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FormPropertiesPanel extends JPanel 
{

	private static final long serialVersionUID = 4675073841594998021L;

	/**
	 * 选择的模板名称框
	 */
	private JTextField template = new JTextField(20);

	/**
	 * 选择的模板
	 */
	private Template selectTemplate = null;

	/**
	 * 创建一个新实例FormPropertiesPanel.
	 */
	public FormPropertiesPanel()
	{
		// 设置布局管理器
		System.out.println("\u8bbe\u7f6e\u5e03\u5c40\u7ba1\u7406\u5668");
		this.setLayout(new FlowLayout());
		
		// 添加标签
		System.out.println("\u6dfb\u52a0\u6807\u7b7e");
		this.add(new JLabel("\u6a21\u677f\u6587\u4ef6\uff1a"));
		
		//添加模板
		System.out.println("\u6dfb\u52a0\u6a21\u677f");
		this.add(template);
		
		//创建按钮
		System.out.println("\u521b\u5efa\u6309\u94ae");
		JButton findFile = new JButton("...");
		
		//添加按钮
		System.out.println("\u6dfb\u52a0\u6309\u94ae");
		this.add(findFile);
		
		// 添加监听事件
		System.out.println("\u6dfb\u52a0\u76d1\u542c\u4e8b\u4ef6");
		findFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				findFileAction();
			}
		});
		
		//结束监听
		System.out.println("\u7ed3\u675f\u76d1\u542c");
	}

	/**
	 * 找到选择相关的动作
	 */
	private void findFileAction()
	{
		//模板管理器
		TemplateManagerRMI templateManager = null;
		// A failure here is only printed, which leaves templateManager null when it is passed to
		// the selector.
		try
		{
			//获取模板管理器
			templateManager = DesignerApplet.getApplet().getTemplateManager();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		//文件选择类
		FormFileSelector fc = null;
		try
		{
			fc = new FormFileSelector(templateManager, this);
			// The selector is modal, so setVisible returns only after the dialog is disposed, and
			// the selection can then be read below.
			fc.setVisible(true);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		//选择名称不为空
		if (fc != null && !fc.getSelectName().equals(""))
		{
			selectTemplate =  fc.getSelectTemplate();
			String oldTemplateName = this.template.getText();
			String templateName = fc.getSelectName();
			this.template.setText(templateName);
			// Picking the same template again leaves the text equal to oldTemplateName, so no
			// event is sent.
			if (!templateName.equals(oldTemplateName))
			{
				this.firePropertyChange("templateName", oldTemplateName, templateName);
			}
		}
	}
 
	/**
	 * 获得选择的模板的名称
	 * @return String 模板名称
	 */
	public String getTemplateName()
	{
		return this.template.getText();
	}

	/**
	 * 设置选择的模板名称
	 * @param templateName 需要设置的名称
	 */
	public void setTemplateName(String templateName)
	{
		// Sets only the text. selectTemplate is untouched and no property change is fired.
		this.template.setText(templateName);
	}
	
	public Template getTemplate()
	{
		return this.selectTemplate;
	}
}
