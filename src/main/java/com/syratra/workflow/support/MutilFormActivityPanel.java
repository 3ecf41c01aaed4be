/*
 * Activity properties panel for a multi-form transfer. It stacks a template picker, a second
 * picker for the source template, a "产生新单子" checkbox and a FormActivityPanel in one vertical box.
 * Choosing a template in the first picker fires a templateName change that swaps in a
 * FormActivityPanel built for that template. save() copies the widgets into fields and refresh()
 * pushes them back; the XML methods persist them as the name, sourceName and isNewForm attributes,
 * with the activity panel's element as the child.
 */
package com.syratra.workflow.support;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JCheckBox;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MutilFormActivityPanel extends ActivityPanel implements PropertyChangeListener{
	private static final long serialVersionUID = 1L;
	private FormPropertiesPanel formPropertiesPanel;
	//添加引用的属性面板
	private FormPropertiesPanel sourcePanel;
	// 添加是否产生新单子按钮
	private JCheckBox newForm;
	private boolean isNewForm = false;
	private String templateName = null;
	// 添加对应模板的name属性
	private String sourceTemplateName = null;
	private FormActivityPanel activityPanel = new FormActivityPanel();
	Box box = Box.createVerticalBox();

	/**
	 * This is the default constructor
	 */
	public MutilFormActivityPanel() {
		super();
		setLayout(new BorderLayout(0,0));
		this.add(box);
		formPropertiesPanel = new FormPropertiesPanel();
		// Only the first picker is listened to; changes in sourcePanel do not rebuild the activity
		// panel.
		formPropertiesPanel.addPropertyChangeListener("templateName",this);
		box.add(formPropertiesPanel);
		//添加引用模板的属性面板
		sourcePanel = new FormPropertiesPanel();
		box.add(sourcePanel);
		//添加是否产生新单子按钮
		newForm = new JCheckBox("产生新单子");
		box.add(newForm);
		box.add(activityPanel);
	}

	public void save() {
		templateName = formPropertiesPanel.getTemplateName();
		//获取新增关联模板的属性面板
		sourceTemplateName = sourcePanel.getTemplateName();
		isNewForm = newForm.isSelected();
		activityPanel.save();
	}

	public void refresh() {
		formPropertiesPanel.setTemplateName(templateName);
		// The inner activity panel is refreshed only once a template has been chosen.
		if(templateName != null && !templateName.equals("")) activityPanel.refresh();
		//添加新属性面板
		sourcePanel.setTemplateName(sourceTemplateName);
		//添加是否产生新单子
		newForm.setSelected(isNewForm);
	}

	public Element toXMLElement(Document doc) {
		Element element = doc.createElement(getClass().getName());
		element.setAttribute("name", templateName);
		//添加关联模板
		element.setAttribute("sourceName", sourceTemplateName);
		// Written as "true" or "false"; on reading, only the exact string "true" is treated as
		// set.
		element.setAttribute("isNewForm",String.valueOf(isNewForm));
		element.appendChild(activityPanel.toXMLElement(doc));
		return element;
	}
	
	public void fromXMLElement(Element e) {
		
		//添加关联模板, 一定要在 templateName != null 前面 ！！
		sourceTemplateName = e.getAttribute("sourceName");
		// A value other than "true" leaves isNewForm as it was rather than resetting it to false.
		if (e.getAttribute("isNewForm").equals("true")) {
			isNewForm = true;
		}
		templateName = e.getAttribute("name");
		if (templateName == null || templateName.equals(""))
			return;
		// Reads the first child node as the activity panel's element, matching the single child
		// that toXMLElement appends.
		Element element = (Element) e.getChildNodes().item(0);
		activityPanel.fromXMLElement(element);
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Events from any other source are ignored, and an empty template name keeps the current
		// activity panel.
		if(!evt.getSource().equals(formPropertiesPanel)) return;
		templateName = formPropertiesPanel.getTemplateName();
		if (templateName == null || templateName.equals(""))
			return;
		// The old panel is removed before the new one is added at the end of the box; revalidate
		// and repaint make the swapped layout appear.
		if (activityPanel != null)
			box.remove(activityPanel);
		activityPanel = new FormActivityPanel(templateName);
		box.add(activityPanel);
		box.revalidate();
		box.repaint();
	}

}
