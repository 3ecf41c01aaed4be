/*
 * Builds a scrollable vertical column of ElementPropertyBox rows, one per form field of a named
 * template, and converts that column to and from XML. Field names come from getElementsName. It
 * asks the designer applet's template manager for the template and collects the cname of every
 * element under the first body element that carries a fieldtype attribute. save, refresh and
 * toXMLElement each cast every component of box, so box must hold only ElementPropertyBox rows.
 */
package com.syratra.workflow.support;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManagerRMI;
import com.syratra.workflow.define.DesignerApplet;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormActivityPanel extends ActivityPanel
{

	private static final long serialVersionUID = 7439144983129668559L;

	/**
	 * 属性模板面板
	 */
	Box box;

	/**
	 * 模板名称
	 */
	private String templateName = "";

	/** 
	* 创建一个新实例 FormActivityPanel. 
	*/
	public FormActivityPanel()
	{
		super();
		box = new Box(BoxLayout.Y_AXIS);
		add(new JScrollPane(box));
	}

	/** 
	* 创建一个新实例 FormActivityPanel. 
	* @param templateName 模板名称
	*/
	public FormActivityPanel(String templateName)
	{
		super();
		this.templateName = templateName;
		LinkedList inputName = new LinkedList();
		try
		{
			// If the template cannot be loaded, the exception is only printed and inputName stays
			// the empty list, so the panel shows no rows.
			inputName = getElementsName();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		box = new Box(BoxLayout.Y_AXIS);
		for (int i = 0; i < inputName.size(); i++)
		{
			// New rows start with mayRead true and with mayWrite and notNull false, in the same
			// argument order that fromXMLElement uses.
			box.add(new ElementPropertyBox(inputName.get(i).toString(), true,
					false, false));
		}
		add(new JScrollPane(box));
	}

	public ActivityPanel getActivityPanel()
	{
		return this;
	}

	public void save()
	{
		for (int i = 0; i < box.getComponentCount(); i++)
		{
			((ElementPropertyBox) box.getComponent(i)).save();
		}
	}

	public void refresh()
	{
		for (int i = 0; i < box.getComponentCount(); i++)
		{
			((ElementPropertyBox) box.getComponent(i)).refresh();
		}
	}

	public Element toXMLElement(Document doc)
	{
		// The element is named after the runtime class, and each row adds one child element in box
		// order.
		Element element = doc.createElement(this.getClass().getName());
		element.setAttribute("name", templateName);
		for (int i = 0; i < box.getComponentCount(); i++)
		{
			element.appendChild(((ElementPropertyBox) box.getComponent(i))
					.toElement(doc));
		}
		return element;
	}

	public void fromXMLElement(Element e)
	{
		this.templateName = e.getAttribute("name");
		// A missing name attribute comes back from the DOM as an empty string, so the panel is
		// left unchanged.
		if (templateName == null || templateName.equals(""))
		{
			return;
		}
		Iterator iter = new LinkedList().iterator();
		try
		{
			iter = getElementsName().iterator();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		while (iter.hasNext())
		{
			boolean mayReadValue = false;
			boolean mayWriteValue = false;
			boolean notNullValue = false;
			String name = (String) iter.next();
			// Only the first labelValue match for the field name is read. A flag is set only when
			// its attribute is exactly "true", so a field with no match gets all three flags
			// false.
			Iterator ie = ExtendElement.findElements(e, "labelValue", name).iterator();
			if (ie.hasNext())
			{
				Element activityElement = (Element) ie.next();
				if (activityElement.getAttribute("mayReadValue").equals("true"))
					mayReadValue = true;
				if (activityElement.getAttribute("mayWriteValue").equals(
						"true"))
					mayWriteValue = true;
				if (activityElement.getAttribute("notNullValue")
						.equals("true"))
					notNullValue = true;
			}
			ElementPropertyBox elementPB = new ElementPropertyBox(name,
					mayReadValue, mayWriteValue, notNullValue);
			// Rows are appended after any rows already in box.
			box.add(elementPB);
		}
	}
	
	/**
	 * 获取页面元素名称
	 * @return LinkedList 元素名称列表
	 * @throws Exception
	 */
	private LinkedList getElementsName() throws Exception
	{
		LinkedList result = new LinkedList();
		TemplateManagerRMI manager = DesignerApplet.getApplet().getTemplateManager();
		Template template = manager.getTemplateByName(templateName);
		// 获取xml文档对象
		Document document = template.getDocument();
		Element element = (Element) document.getElementsByTagName("body").item(0);
		Iterator dealElement = ExtendElement.findElementsOfAttr(element, "fieldtype").iterator();
		while (dealElement.hasNext())
		{ // 取出所有有标记为输入项的节点
			Element input = (Element) dealElement.next();
			if (input.equals(""))
			{
				continue;
			}
			String cname = input.getAttribute("cname");
			// An element without a cname attribute adds an empty string to the list.
			result.add(cname); // 把所有中文标记的属性放在LinkedList中
		}
		return result;
	}
}
