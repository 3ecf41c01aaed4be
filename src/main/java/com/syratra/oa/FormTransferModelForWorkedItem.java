/*
 * Form model backed by a workflow process instance. init loads the instance named by the processid
 * parameter. service records an optional postfix and then takes the attributes of the instance's
 * FormTransferInstance. updatePageElement copies non-empty blob_ values into page elements of the
 * same name. getAttributesByRights trims an attribute table to the id plus the names the component
 * reports. It needs the component to be a FormTransferComponentForWorkedItem.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.support.FormTransferInstance;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class FormTransferModelForWorkedItem implements HTMLFormModel,
		Serializable
{

	private static final long serialVersionUID = 3987860858454833338L;

	private Hashtable attributes = new Hashtable();

	protected HTMLBasicComponent component = null;

	protected String postFix = null;

	protected String processid = null;

	protected ProcessInstance processIns = null;

	public void updateAttributes(Hashtable ht) throws Exception
	{
	}

	public Hashtable getAttributes()
	{
		return attributes;
	}

	public ProcessInstance getProcessInstance()
	{
		return processIns;
	}

    /**
     * 从流程实例的表单中取出属性
     */

    public void setAttributes()
    {
        // With no process instance, the current attributes are kept.
        if (processIns != null)
        {
            FormTransferInstance ins = (FormTransferInstance) processIns
                    .getTransfer();
            attributes = ins.getAttributes();
        }
    }

	public Iterator getOptions(String name) throws Exception
	{
		return null;
	}

	public void init(HttpServletRequest request) throws Exception
	{
		request.getParameter("templatename");
		request.getParameter("templatename").equals("");
		processid = request.getParameter("processid");
		processIns = ProcessInstanceManager.getProcess(processid);
	}

	/**
	 * The id is always copied. Hashtable rejects null values, so the input must contain id.
	 */
	public Hashtable getAttributesByRights(Hashtable attributes)
	{
		Hashtable ht = new Hashtable();
		Object id = attributes.get("id");
		ht.put("id", id);
		LinkedList ls = ((FormTransferComponentForWorkedItem) component).getNamesByRights();
		Iterator iter = ls.iterator();
		while (iter.hasNext())
		{
			String item = (String) iter.next();
			String value = (String) attributes.get(item);
			// Names with no value are left out, since Hashtable cannot hold null.
			if (value != null)
				ht.put(item, value);
		}
		return ht;
	}

	public void service(HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception
	{
		// An empty postfix counts as absent.
		if (request.getParameter("postfix") != null)
		{
			if (!request.getParameter("postfix").equals(""))
			{
				postFix = request.getParameter("postfix");
				getAttributes().put("postfix", postFix);
			}
		}
        // setAttributes replaces the whole map, so the postfix entry put above survives only when
        // there is no process instance. The postFix field still keeps it.
        setAttributes();

	}

	public void setComponent(HTMLBasicComponent c)
	{
		this.component = c;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
		disposeHandWrite();
	}

	/**
	 * 处理笔迹，把非空的笔迹数据设置到页面中
	 */
	private void disposeHandWrite()
	{
		Hashtable temp = new Hashtable();
		// Needs a process instance loaded by init; otherwise this throws.
		FormTransferInstance ins = (FormTransferInstance) processIns.getTransfer();
		temp.putAll(ins.getAttributes());
		Iterator iter = temp.keySet().iterator();
		while (iter.hasNext())
		{
			String attrName = iter.next().toString();
			// Only blob_ attributes with a non-empty value are written; others leave the page
			// untouched.
			if (attrName.startsWith("blob_")
					&& temp.get(attrName) != null && !temp.get(attrName).equals(""))
			{
				String attrValue = temp.get(attrName).toString();
				setData(attrName, attrValue);
			}
		}
	}

	/**
	 * 设置数据，把数据放到页面中同名元素的value里
	 * @param attrName 属性名
	 * @param attrValue attr值
	 */
	private void setData(String attrName, String attrValue)
	{
		// Searches the whole page, not just this component, and only the first element with that
		// name is set.
		LinkedList list = ExtendElement.findElements(component.getPage().getElement(), "name", attrName);
		if (list.size() > 0)
		{
			Element elem = (Element) list.get(0);
			elem.setAttribute("value", attrValue);
		}
	}

	public String getPostFix()
	{
		// 请求带来的后缀优先,否则是流程实例表单中保存的
		return postFix != null ? postFix : (String) attributes.get("postfix");
	}

}
