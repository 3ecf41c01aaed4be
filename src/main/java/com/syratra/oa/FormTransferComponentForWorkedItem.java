/*
 * Read-only form component for viewing workflow items. The call order is init, then service, then
 * updateElement. service records the server host and port and gathers the process activities: all
 * of them when seemodel is "all", otherwise those of the login user. It then loads their extended
 * attributes before the base service runs. updateElement first runs procAllElements, which matches
 * each extended attribute to a form element by cname. Each match is turned into a view-text
 * button, an attachment button, or a plain text copy of the model value.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.docdispose.DocumentEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 这是一个不需要向数据库存数据的表单，主要是用来显示数据.
 */
public class FormTransferComponentForWorkedItem extends HTMLFormComponent
{

	public FormTransferComponentForWorkedItem(HTMLBasicComponent parent)
			throws Exception
	{
		super(parent);
	}

	protected String processid;

	protected User loginUser;

	protected LinkedList extendsAttr = new LinkedList();

	protected String IP = "";
	
	/**
	 * seeModel，当seemodel为all时显示全部字段
	 */
	private String seeModel = "";

	/**
	 * 当前正在处理的活动扩展属性
	 */
	private Element currentAttr;

	public void init(HttpServletRequest request, Element element)
			throws Exception
	{
		super.init(request, element);
		loginUser = (User) request.getSession().getAttribute("loginUser");
		processid = request.getParameter("processid");
		// May be null; service checks for that before comparing.
		seeModel = request.getParameter("seemodel");
	}

	protected void updateElement() throws Exception
	{
		// The DOM edits are made before the base update runs.
		procAllElements();
		super.updateElement();
	}

	public void procAllElements() throws Exception
	{
		Document doc = getPage().getDocument();
		// 首先把控件的codebase换成当前服务器地址
		LinkedList objs = ExtendElement.findElements(element, "id", "BSOfficeCtl");
		if (objs.size() > 0)
		{
			Element obj = (Element) objs.get(0);
			String codebase = obj.getAttribute("codebase");
			// Only the first element with id BSOfficeCtl is rewritten.
			codebase = codebase.replaceAll("http:///", "http://" + IP + "/");
			obj.setAttribute("codebase", codebase);
		}
		for (int i = 0; i < extendsAttr.size(); i++)
		{
			Element element = (Element) extendsAttr.get(i);
			String labelName = element.getAttribute("labelValue");
			// 找到所有的element将其中的内容替换成model中的内容
			if (ExtendElement.findElements(this.element, "cname", labelName).size() > 0)
			{
				Element ee = (Element) ExtendElement.findElements(this.element, "cname", labelName).get(0);
				// A non-empty editfield takes priority, then a value of "附件", and otherwise the
				// element is replaced by text.
				if (!ee.getAttribute("editfield").equals(""))
				{
					procText(element, ee);
				} else if (ee.getAttribute("value").equals("附件"))
				{
					currentAttr = element;
					procAttachment(ee);
				} else
					procElement(element, ee, doc);
			}
		}
	}

	/**
	 * Unlike procAllElements, a name is added only when exactly one element carries the cname;
	 * zero or several matches add nothing.
	 */
	public LinkedList getNamesByRights()
	{
		LinkedList ls = new LinkedList();
		for (int i = 0; i < extendsAttr.size(); i++)
		{
			Element element = (Element) extendsAttr.get(i);
			String labelName = element.getAttribute("labelValue");
			LinkedList elements = ExtendElement.findElements(this.element, "cname", labelName);
			if (elements.size() == 1)
			{
				Element e = (Element) elements.get(0);
				String name = e.getAttribute("name");
				ls.add(name);
			}
		}
		return ls;
	}

	public void procText(Element element, Element ee) throws Exception
	{
		// When no document entity has this process as parent, the button is removed from the page.
		LinkedList list = getGongWen();
		if (list.size() > 0)
		{
			setViewButtonContent(ee);
			DocumentEntity docEntity = (DocumentEntity) list.get(0);
			setViewButtonOnclick(docEntity, ee);
		} else
		{
			ee.getParentNode().removeChild(ee);
		}
	}

	private void setViewButtonContent(Element ee)
	{
		// A button without src gets a caption. An image button instead has trans_add_text swapped
		// for trans_view_text in its src.
		if (!ee.hasAttribute("src"))
			ee.setAttribute("value", "查阅正文");
		else
		{
			String src = ee.getAttribute("src");
			src = src.replaceAll("trans_add_text", "trans_view_text");
			ee.setAttribute("src", src);
		}
	}

	private void setViewButtonOnclick(DocumentEntity de, Element ee)
	{
		String onclick = ee.getAttribute("onclick");
		onclick = onclick.replaceAll("#id#", de.getAttributes().get("id").toString());
		ee.setAttribute("onclick", onclick);
	}

	private LinkedList getGongWen() throws Exception
	{
		Hashtable ht = new Hashtable();
		ht.put("entitytype", "document");
		ht.put("parentid", processid);
		return EntityManager.getInstance().getObjects(
				"com.syratra.docdispose.DocumentEntity", ht);
	}

	public void procAttachment(Element ee) throws Exception
	{
		String onclick = ee.getAttribute("onclick");
		// The placeholders are filled only for image buttons; for others the onclick is written
		// back unchanged.
		if (ee.hasAttribute("src"))
		{
			onclick = onclick.replaceAll("#nodeid#", ((HTMLFormModel) model).getAttributes().get("id").toString());
			Element attr = currentAttr != null ? currentAttr : element;
			// Any value other than "true" selects the read-only template and the view icon.
			if (!attr.getAttribute("mayWriteValue").equals("true"))
			{
				onclick = onclick.replaceAll("#templatename#", "附件只读模板");
				onclick = onclick.replaceAll("#readonly#", "true");
				String src = ee.getAttribute("src");
				src = src.replaceAll("trans_add_attack", "trans_view_attack");
				ee.setAttribute("src", src);
			} else
			{
				onclick = onclick.replaceAll("#templatename#", "附件显示模板");
				onclick = onclick.replaceAll("#readonly#", "false");
			}
		}
		ee.setAttribute("onclick", onclick);
	}

	public void procElement(Element element, Element ee, Document doc)
			throws Exception
	{
		// When mayReadValue is not "true", the input is left in place as it is.
		if (element.getAttribute("mayReadValue").equals("true"))
		{
			setFieldValue(ee);
			String value = getElementContext(ee);
			Node oldParent = ee.getParentNode();
			Node newParent = null;
			// The shallow clone keeps the parent's tag and attributes but none of its children, so
			// the input is replaced by the text alone. oldParent must itself have a parent.
			newParent = oldParent.cloneNode(false);
			newParent.appendChild(doc.createTextNode(value));
			oldParent.getParentNode().replaceChild(newParent, oldParent);
		}
	}

	public String getElementContext(Element ee) throws Exception
	{
		String value = (String) ((HTMLFormModel) model).getAttributes().get(ee.getAttribute("name"));
		if (value == null || value.trim().equals(""))
		{
			// A missing or blank value becomes a single fixed character, so the text node is never
			// empty.
			value = "\ue5e5";
		}
		return value;
	}

	public void service(HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception
	{
		IP = request.getServerName() + ":" + request.getServerPort();
		List acs = new LinkedList();
		// Without a processid, an empty activity list is passed on.
		if (processid != null && !processid.equals(""))
		{
			if (seeModel != null && seeModel.equals("all"))
			{
				acs.addAll(ProcessInstanceManager.getProcess(processid).getActivities());
			}
			else
				acs = ProcessInstanceManager.getActivitiesByProidAndUser(
						processid, loginUser);
		}
		// extendsAttr is replaced before super.service, so the later updateElement works on the
		// activities gathered here.
		extendsAttr = ActivityManager.getExtendsAttributes(acs);
		super.service(request, httpServletResponse);
	}
}
