/*
 * Print model filled from another form component. service finds the component named by the id
 * parameter and copies its FormTransferInstance attributes into this entity. updatePageElement
 * then handles each blob_ attribute. A non-empty value goes into the page element with that name.
 * An empty or missing value deletes the div around the form element whose field attribute matches.
 * setComponent stores the component in the inherited BasicComponent field, which getComponent
 * casts to HTMLFormComponent.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 打印表单的model.
 */
public class FormTransferPrintModel extends SimpleEntity
{

	private static final long serialVersionUID = 1042571618327776105L;

	public FormTransferPrintModel(){
		super();
	}
	
	public FormTransferPrintModel(Hashtable attr)
	{
		super(attr);
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
		disposeHandWrite();
	}

	/**
	 * 处理笔迹，如果是空则把相应div给删除
	 */
	private void disposeHandWrite()
	{
		Iterator iter = attributes.keySet().iterator();
		while (iter.hasNext())
		{
			String attrName = iter.next().toString();
			if (attrName.startsWith("blob_"))
			{
				// A value that is not a String fails this cast.
				String value = (String) attributes.get(attrName);
				if (value != null && !value.equals(""))
					setData(attrName, value);
				else
				{
					deleteDiv(attrName);
				}
			}
		}
	}

	private void deleteDiv(String attrName)
	{
		// Searches only this form component, by the field attribute, while setData searches the
		// whole page by name.
		LinkedList list = ExtendElement.findElements(getComponent().getElement(), "field", attrName);
		if (list.size() > 0)
		{
			Element elem = (Element) list.get(0);
			// The matched element's parent must be an Element that has a parent of its own. The
			// whole wrapper is removed, and only for the first match.
			Element div = (Element) elem.getParentNode();
			div.getParentNode().removeChild(div);
		}
	}

	/**
	 * 设置数据，把数据放到页面中同名元素的value里
	 * @param attrName 属性名
	 * @param attrValue attr值
	 */
	private void setData(String attrName, String attrValue)
	{
		// BasicComponent must have been set through setComponent before the page is updated.
		LinkedList list = ExtendElement.findElements(BasicComponent.getPage().getElement(), "name", attrName);
		if (list.size() > 0)
		{
			Element elem = (Element) list.get(0);
			elem.setAttribute("value", attrValue);
		}
	}

	public void init(HttpServletRequest request) throws Exception
	{
	}
	
	public void setComponent(HTMLBasicComponent component){
		this.BasicComponent =  component;
	}

	public void service(HttpServletRequest request,
			HttpServletResponse httpServletResponse) throws Exception
	{
		String id = request.getParameter("id");
		// The id must name a component whose model is a FormTransferInstance, or the cast below
		// fails.
		HTMLBasicComponent transferComponent = HTMLBasicComponent.getComponentByID(
				request, id);
		FormTransferInstance fti = (FormTransferInstance) transferComponent.getModel();
		// Copied keys overwrite existing ones of the same name; keys missing from the source are
		// kept.
		getAttributes().putAll(fti.getAttributes());
	}

	/**
	 * 得到所属的Component
	 */
	public HTMLFormComponent getComponent(){
		// The cast fails when the component given to setComponent is not a form component.
		return (HTMLFormComponent)BasicComponent;
	}
}
