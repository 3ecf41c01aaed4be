/*
 * Design-time transfer that binds a workflow step to a form template by name. The name comes from
 * FormPropertiesPanel in save or from XML in fromXMLElement. Both paths reload the template and
 * cache its fieldtype elements in dealElement, which getElementsNames reads. toXMLElement writes
 * the name together with the FormTransferDef class name, whose createInstance builds
 * FormTransferInstance objects.
 */
package com.syratra.workflow.support;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManagerRMI;
import com.syratra.workflow.define.ActivityTaskDefinePanel;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.Transfer;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormTransfer implements Transfer,Serializable
{

	private static final long serialVersionUID = 3559816435289260023L;

	/**
	 * 解析形式填写项节点
	 */
	private LinkedList dealElement = new LinkedList();
	
	/**
	 * 模板的名称
	 */
	private String templateName = null;

	/**
	 * 属性板
	 */
	private transient FormPropertiesPanel formPropertiesPanel = null;

	/**
	 * 根据类创建实例
	 * 
	 * @exception Exception
	 *                创建失败
	 */
	public FormTransfer() throws Exception
	{
		System.out.println("\u6839\u636e\u7c7b\u521b\u5efa\u5b9e\u4f8b");
		// formPropertiesPanel is transient and deserialization does not run this constructor, so
		// readObject recreates it for a deserialized instance.
		formPropertiesPanel = new FormPropertiesPanel();
		System.out.println("\u6839\u636e\u7c7b\u521b\u5efa\u5b9e\u4f8b\uff0c\u521b\u5efa\u6210\u529f");
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Default fields are read first. A failure while rebuilding the panel is wrapped in an
		// IOException that keeps its cause, because readObject may only throw IOException or
		// ClassNotFoundException.
		in.defaultReadObject();
		try
		{
			formPropertiesPanel = new FormPropertiesPanel();
		}
		catch (Exception ex)
		{
			IOException ioe = new IOException(ex.toString());
			ioe.initCause(ex);
			throw ioe;
		}
	}

	/**
	 * 传回该传交的面板，该面板将呈现在图中
	 * 
	 * @return JPanel 属性面板
	 */
	public JPanel getTemplatePanel()
	{
		return formPropertiesPanel;
	}

	/**
	 * @return Map
	 * @see com.syratra.workflow.define.Transfer#getActivityPanels()
	 */
	public Map getActivityPanels()
	{
		Map result = new HashMap();
		// A new FormActivityPanel is built on every call from the stored templateName, so it
		// follows the last save or load, not unsaved text in the panel.
		result.put("\u57fa\u672c\u5c5e\u6027", new FormActivityPanel(this.templateName));
		result.put("\u4efb\u52a1\u5c5e\u6027", new ActivityTaskDefinePanel());
		return result;
	}

	/**
	 * 保存属性板呈现的内容到该对象关联的XML文档上
	 */
	public void save() throws Exception
	{
		TemplateManagerRMI manager = DesignerApplet.getApplet().getTemplateManager();
		// An empty panel field keeps the previously stored templateName instead of clearing it.
		if (!formPropertiesPanel.getTemplateName().equals(""))
		{
			templateName = formPropertiesPanel.getTemplateName();
		}

		Template t = manager.getTemplateByName(templateName);
		// 获取xml文档对象
		Document document = t.getDocument();
		Element element = (Element) document.getElementsByTagName("body").item(0);
		dealElement = ExtendElement.findElementsOfAttr(element, "fieldtype");
		// The current diagram's activity panel is rebuilt only after templateName and dealElement
		// hold the new template.
		DesignerApplet.getApplet().getCurDiagram().rebuildActivityPanel();
	}

	/**
	 * 从该对象上的XML文档将信息刷新到属性板上
	 */
	public void refresh()
	{
		formPropertiesPanel.setTemplateName(templateName);
	}

	/**
	 * 产生该对象对应的XML文档
	 * 
	 * @param doc
	 *            Document
	 * @return Element 该对象对应的XML文档
	 */
	public Element toXMLElement(Document doc)
	{
		String className = this.getClass().getName();
		Element e = doc.createElement(className);
		e.setAttribute("name", templateName);
		// Only the name is stored. dealElement is rebuilt from the template when fromXMLElement
		// reads the element back.
		e.setAttribute("transferDef", "com.syratra.workflow.support.FormTransferDef");
		return e;
	}

	/**
	 * 从XML文档中加载对象
	 * 
	 * @param e
	 *            对应XML文档
	 */
	public void fromXMLElement(Element e) throws Exception
	{
		// 判断文件节点是否存在
		if (e.getAttribute("name") == null
				|| e.getAttribute("name").equals(""))
		{
			// The DOM returns an empty string for a missing attribute, so an absent or empty name
			// leaves templateName and dealElement unchanged.
			return;
		}
		templateName = e.getAttribute("name");
		TemplateManagerRMI manager = DesignerApplet.getApplet().getTemplateManager();
		Template template = manager.getTemplateByName(e.getAttribute("name"));

		// 获取xml文档对象
		Document document = template.getDocument();
		Element element = (Element) document.getElementsByTagName("body").item(0);
		dealElement = ExtendElement.findElementsOfAttr(element, "fieldtype");
	}

	/**
	 * 获取转交中元素的名称
	 * 
	 * @return LinkedList 转交中元素的名称
	 */
	public LinkedList getElementsNames()
	{
		LinkedList v = new LinkedList();
		for (int i = 0; i < dealElement.size(); i++)
		{
			String name = ((Element) dealElement.get(i)).getAttribute("cname");
			// Elements without a cname attribute are skipped, so the result can be shorter than
			// dealElement.
			if (name.equals(""))
				continue;
			v.add(name);
		}
		return v;
	}

	public TransferInstance createInstance(ProcessInstance processIns) throws Exception
	{
		return null;
	}
}
