/*
 * Supplies a form's attributes for a process instance and rewrites the page's document-view button
 * and blob_ fields from them. init reads processinstanceid: a running instance has its transfer
 * attributes copied; otherwise the row is read from the table named by the form template that the
 * process definition's FormTransfer names. updatePageElement then points the first element with
 * text="text" at a document id, or removes it, and fills or removes each blob_ field. setComponent
 * must be called before updatePageElement, because every page helper reads component.
 */
package com.syratra.archives;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.dbtools.DBTools;
import com.syratra.docdispose.DocumentEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.listener.ContextListener;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PigeonholeFormTranferModel implements HTMLFormModel {

	/**
	 * Filled only by init; updateAttributes ignores its argument.
	 */
	private Hashtable attributes = new Hashtable();

	private String processId = "";

	private HTMLBasicComponent component = null;

	public void updateAttributes(Hashtable hashtable) throws Exception {
	}

	public Hashtable getAttributes() throws Exception {
		return attributes;
	}

	public Iterator getOptions(String name) throws Exception {
		return null;
	}

	public void init(HttpServletRequest request) throws Exception {
		// Without the parameter, attributes stays empty and updatePageElement finds no blob_ keys.
		processId = request.getParameter("processinstanceid");
		if (processId != null) {
			ProcessInstance pi = ProcessInstanceManager.getProcess(processId);
			if (pi == null) {
				// Replaces the map outright rather than merging into it.
				attributes = getAttrFromDB(request);
			} else {
				FormTransferInstance ti = (FormTransferInstance) pi
						.getTransfer();
				attributes.putAll(ti.getAttributes());
			}
		}
	}

	private Hashtable getAttrFromDB(HttpServletRequest request) {

		try {
			Hashtable result = new Hashtable();

			String templateName = getTemplateName(processId);
			String tableName = getTableName(templateName);

			// Single quotes are doubled, so the id a'b becomes the SQL literal 'a''b'.
			String sql = " select * from " + tableName
					+ " where processid = '" + processId.replace("'", "''") + "' ";
			String[][] tranferContent = DBTools
					.executeQueryWithTableHead(sql);
			result = DBTools.getAttributes(tranferContent, 1);
			return result;
		} catch (Exception e) {
			// Any lookup, parse or query failure comes back unchecked, so init fails with it.
			throw new RuntimeException("读取传递对象属性时发生错误", e);
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * Returns the id of the first DocumentEntity with entitytype "document" whose parentid is this
	 * process id, and otherwise falls back to the transfer attributes.
	 */
	private String getGongWen() throws Exception {
		LinkedList result = new LinkedList();
		Hashtable ht = new Hashtable();
		ht.put("entitytype", "document");
		ht.put("parentid", processId);
		result = EntityManager.getInstance().getObjects(
				"com.syratra.docdispose.DocumentEntity", ht);
		if (result.size() > 0) {
			DocumentEntity de = (DocumentEntity) result.get(0);
			return de.getID();
		} else {
			return getGongWenFromTransfer();
		}
	}

	private String getGongWenAttrName() {
		Element e = getGongWenButton();
		if (e != null) {
			return e.getAttribute("name");
		} else {
			return null;
		}
	}

	private String getGongWenFromTransfer() throws Exception {
		String name = getGongWenAttrName();
		if (name == null)
			return null;
		String gongwen = (String) getAttributes().get(name);
		String postfix = (String) getAttributes().get("postfix");
		// For example, a value "abc" with postfix ".doc" gives "abc.doc"; if either is null or
		// empty the result is null, and updatePageElement then removes the button.
		if (gongwen != null && !gongwen.equals("") && postfix != null
				&& !postfix.equals(""))
			return gongwen + postfix;
		else
			return null;
	}

	public void updatePageElement(HTMLBasicComponent htmlComponent) throws Exception {
		Element ee = getGongWenButton();
		if (ee != null) {
			String docId = getGongWen();
			if (docId != null && !docId.equals("")) {
				setViewButtonContent(ee);
				setViewButtonOnclick(docId, ee);
			} else {
				// Without a document id the button is taken out of the page entirely.
				ee.getParentNode().removeChild(ee);
			}
		}
		disposeHandWrite();
	}

	private void disposeHandWrite() {
		Iterator iter = attributes.keySet().iterator();
		while (iter.hasNext()) {
			String attrName = iter.next().toString();
			// Only keys starting with blob_ are handled: a non-empty value goes into the page
			// element whose name matches, and an empty value removes the field's wrapper.
			if (attrName.startsWith("blob_")) {
				String value = (String) attributes.get(attrName);
				if (value != null && !value.equals("")) {
					setData(attrName, value);
				} else {
					deleteDiv(attrName);
				}
			}
		}
	}

	private void deleteDiv(String attrName) {
		// Unlike setData, this searches the component's own element and matches the "field"
		// attribute, not "name".
		LinkedList list = ExtendElement.findElements(component.getElement(),
				"field", attrName);
		if (list.size() > 0) {
			Element elem = (Element) list.get(0);
			Element div = (Element) elem.getParentNode();
			// Removes the field's parent element from the grandparent, so the field must be nested
			// at least two levels deep.
			div.getParentNode().removeChild(div);
		}
	}

	private void setData(String attrName, String attrValue) {
		LinkedList list = ExtendElement.findElements(component.getPage()
				.getElement(), "name", attrName);
		if (list.size() > 0) {
			Element elem = (Element) list.get(0);
			elem.setAttribute("value", attrValue);
		}
	}

	private void setViewButtonContent(Element ee) {
		if (!ee.hasAttribute("src")) {
			ee.setAttribute("value", "查阅正文");
		} else {
			String src = ee.getAttribute("src");
			// An image button keeps its src with trans_add_text swapped for trans_view_text, e.g.
			// ".../trans_add_text.gif" becomes ".../trans_view_text.gif"; a button without src
			// gets a text label instead.
			src = src.replaceAll("trans_add_text", "trans_view_text");
			ee.setAttribute("src", src);
		}
	}

	private void setViewButtonOnclick(String docId, Element ee) {
		String onclick = ee.getAttribute("onclick");
		onclick = onclick.replaceAll("#docid#", docId);
		ee.setAttribute("onclick", onclick);
	}

	private Element getGongWenButton() {
		// The first page element whose text attribute equals "text" is taken as the document
		// button.
		List buttons = ExtendElement.findElements(component.getPage()
				.getElement(), "text", "text");
		if (buttons.size() > 0) {
			return (Element) buttons.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Reads the process's definition name from processins, where row 1, column 0 holds it, and
	 * loads <ProcessDef path><name>.xml from the servlet context. It parses that file with
	 * external entities and entity expansion off, and returns the name attribute of its first
	 * FormTransfer element.
	 */
	private String getTemplateName(String processInstanceId) throws Exception {
		String[][] tranferName = DBTools
				.executeQueryWithTableHead("select name from processins where id = '"
						+ processInstanceId.replace("'", "''") + "'");

		ServletContext context = ContextListener.getContext();
		String path = PropertiesService.getProperty("ProcessDef", "path");
		java.io.InputStream is = context.getResourceAsStream(path
				+ tranferName[1][0] + ".xml");

		javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
				.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
		org.w3c.dom.Document document;
		try {
			document = builder.parse(new org.xml.sax.InputSource(is));
		} finally {
			// The stream is closed even when parsing throws.
			if (is != null)
				is.close();
		}

		org.w3c.dom.Element elem = (org.w3c.dom.Element) document
				.getElementsByTagName("com.syratra.workflow.support.FormTransfer")
				.item(0);
		return elem.getAttribute("name");
	}

	private String getTableName(String templateName) throws Exception {
		Template template = TemplateManager.getInstance().getTemplateByName(
				templateName);
		Document document = template.getDocument();
		org.w3c.dom.Element element = (org.w3c.dom.Element) document
				.getElementsByTagName("form").item(0);
		// The template's first form name, upper-cased, is used as the database table name.
		return element.getAttribute("name").toUpperCase();
	}
}
