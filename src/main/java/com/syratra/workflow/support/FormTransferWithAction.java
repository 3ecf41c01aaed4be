/*
 * Designer-side transfer definition that binds a process to one form template. From that
 * template's body it collects the elements carrying a fieldtype attribute and the action elements
 * under associateaction. save() takes the template name from the properties panel, rebuilds both
 * lists and asks the current diagram to rebuild its activity panel. fromXMLElement rebuilds the
 * same lists from a saved element, while toXMLElement writes the template name with
 * WithActionFormTransferDef as transferDef. getElementsNames() flattens both lists into the labels
 * given to the activity panel built by getActivityPanels().
 */
package com.syratra.workflow.support;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManagerRMI;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.Transfer;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.TransferInstance;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormTransferWithAction implements Transfer,Serializable {

	private static final long serialVersionUID = 7064436641782046002L;

	/**
	 * 属性界面中的节点列表
	 */
	private LinkedList dealElement = new LinkedList();
	/**
	 * 属性界面中的动作列表
	 */
	private NodeList actionElement = null;

	/*
	 * 以下是定义时所需的属性
	 */
	private String templateName = null;

	/**
	 * Transient, so after deserialization this is null; only the no-argument constructor creates
	 * the panel.
	 */
	private transient FormPropertiesPanel formPropertiesPanel = null;

	public FormTransferWithAction() throws Exception {
		System.out.println("根据类创建实例");
		formPropertiesPanel = new FormPropertiesPanel();
		System.out.println("根据类创建实例，创建成功");
	}

	public JPanel getTemplatePanel() {
		return formPropertiesPanel;
	}

	/**
	 * The activity panel is built from getElementsNames() at call time, so it shows the lists as
	 * of the last save or fromXMLElement.
	 */
	public Map getActivityPanels() {
		Map map = new HashMap();
		map.put("基本属性", new WithActionFormActivityPanel(getElementsNames()));
		return map;
	}

	public void save() throws Exception {
		TemplateManagerRMI manager = DesignerApplet.getApplet()
				.getTemplateManager();
		// An empty name in the panel keeps the previously stored templateName instead of clearing
		// it.
		if (!formPropertiesPanel.getTemplateName().equals(""))
			templateName = formPropertiesPanel.getTemplateName();
		Template t = manager.getTemplateByName(templateName);
		Document document = t.getDocument();
		Element element = (Element) document.getElementsByTagName("body").item(
				0);
		//得到元素树，将所有fieldtype不为空的元素加入节点列表中。
		dealElement = ExtendElement.findElementsOfAttr(element, "fieldtype");
		//得到其中定义了动作的元素，将 相应的动作保存到动作列表中。
		Element associateAction = (Element) element.getElementsByTagName(
				"associateaction").item(0);
		// Without an associateaction element, the action list is cleared and a message is printed.
		if (associateAction == null) {
			actionElement = null;
			System.out.println("未设定关联动作");
			System.out.println("请检查模板!");
		}
		else {
			actionElement = associateAction.getElementsByTagName("action");
		}
		//重画活动面板
		DesignerApplet.getApplet().getCurDiagram().rebuildActivityPanel();
	}

	/**
	 * Pushes the stored template name back into the panel, undoing unsaved edits there.
	 */
	public void refresh() {
		formPropertiesPanel.setTemplateName(templateName);
	}

	public Element toXMLElement(Document doc) {
		String className = getClass().getName();
		Element e = doc.createElement(className);
		e.setAttribute("name", templateName);
		e.setAttribute("transferDef",
				"com.syratra.workflow.support.WithActionFormTransferDef");
		return e;
	}
	
	public void fromXMLElement(Element e)
	throws Exception {
		// A missing or empty name leaves all state unchanged. Unlike save, a template without
		// associateaction also leaves the previous actionElement in place.
		if (e.getAttribute("name") == null
				|| e.getAttribute("name").equals(""))
			return;
		templateName = e.getAttribute("name");
		TemplateManagerRMI manager = DesignerApplet.getApplet()
		.getTemplateManager();
		Template template = manager.getTemplateByName(e
				.getAttribute("name"));
		Document document = template.getDocument();
		Element element = (Element) document.getElementsByTagName("body")
		.item(0);
		//得到元素树，将所有fieldtype不为空的元素加入节点列表中。
		dealElement = ExtendElement.findElementsOfAttr(element,
				"fieldtype");
		//得到其中定义了动作的元素，将 相应的动作保存到动作列表中。
		Element associateAction = (Element) element
		.getElementsByTagName("associateaction").item(0);
		if (associateAction == null) {
			System.out.println("未设定关联动作");
			System.out.println("请检查模板!");
		}
		else {
			actionElement = associateAction
			.getElementsByTagName("action");
		}
	}

	public LinkedList getElementsNames() {
		LinkedList v = new LinkedList();
		/*
		 * 将节点列表中合法的元素名字加入到返回列表中
		 * dealElement-> v
		 */
		for (int i = 0; i < dealElement.size(); i++) {
			// Field labels come from each element's cname, and an element with an empty cname is
			// left out.
			String name = ((Element) dealElement.get(i))
			.getAttribute("cname");
			if (!name.equals("")) {
				v.add(name);
			}
		}
		/*
		 * 将动作列表中合法的元素名字加入到返回列表中
		 * actionElement -> v
		 */
		NodeList actionList = actionElement;
		// actionList is null before any template has been read or when the template had no
		// associateaction, and then no action labels are added.
		for (int i = 0; actionList != null && i < actionList.getLength(); i++) {
			Element e = (Element) actionList.item(i);
			String cname = e.getAttribute("cname");
			String attValue = e.getAttribute("attname");
			String className = e.getAttribute("classname");
			// Every action is added, even with empty attributes; for example cname a, attname b
			// and classname c give "a , b,c,".
			String name = cname + " , " + attValue + "," + className + ",";
			if (name != null)
				v.add(name);
		}
		return v;
	}

	public TransferInstance createInstance(ProcessInstance processIns) throws Exception {
		return null;
	}
}
