/*
 * Collects the values picked in a selector and stages them in tempResult, a map from field name to
 * value, which updateAttributes later merges into the model's attributes. service must run before
 * dispose, because it reads the "selectortype" request parameter that decides the path: a missing,
 * empty or "tree" value takes the tree path, "table" takes the table path, and any other value
 * stages nothing. On the tree path each selected id is looked up as an entity. Only entities whose
 * resourcetype is listed in the element's showresourcetype are kept. Their attribute values, named
 * by chinaattrname, are joined into a comma list for display, and their ids are written to the
 * hidden fields.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class GetSelectValueFromOtherModel extends AdvancedSimpleEntity implements DisposeSelectResult
{
	private static final long serialVersionUID = -168030409220393858L;
	/**
	 * Staging map filled by modifyAttribute and read by updateAttributes; entries stay across
	 * calls on the same instance, and a later put for the same name replaces the earlier value.
	 */
	private Map tempResult = new HashMap();
	private String selectorType;

	public GetSelectValueFromOtherModel()
	{
	}

	public GetSelectValueFromOtherModel(Hashtable attr)
	{
		super(attr);
	}

	public void init(HttpServletRequest request) throws Exception
	{
		super.init(request);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		super.service(request, response);
		/** 获取选择器的类型，支持树结构和表选择器 */
		selectorType = request.getParameter("selectortype");
	}

	/**
	 * The single-argument form stages nothing.
	 */
	public void dispose(String selectId) throws Exception{}
	
	public void dispose(String name, String selectId)
	{
		/** 树与表两种结构的处理方式不同，未指定类型时按树处理 */
		if (selectorType == null || selectorType.equals("") || selectorType.equals("tree"))
		{
			disposeTreeSelector(name, selectId);
		}
		else if(selectorType != null && selectorType.equals("table"))
		{
			disposeTableSelector(name, selectId);
		}
	}

	/**
	 * The table selector stages the raw id list unchanged under the field name.
	 */
	private void disposeTableSelector(String name, String selectId)
	{
		modifyAttribute(name, selectId);
	}

	private void disposeTreeSelector(String name, String selectId)
	{
		// Only the first element with this name is used; if none exists, get(0) on the empty list
		// throws IndexOutOfBoundsException.
		Element e = (Element) ExtendElement.findElements(this.getComponent().getElement(), "name", name).get(0);
		// Both lookups throw RuntimeException when the attribute is missing or empty, so the
		// element must declare showresourcetype and chinaattrname.
		String showResourceType = getShowResourceType(e);
		String attNames = getShowResourceAttName(e);
		LinkedList attrs = Tools.stringToLinkedList(attNames);
		LinkedList idS = Tools.stringToLinkedList(selectId);
		Iterator iter = idS.iterator();
		String s = "";
		String allIDS = "";
		while (iter.hasNext())
		{
			Entity res = (Entity) EntityManager.getInstance().getObject((String) iter.next());
			if (inShowResuorceType(showResourceType, res))
			{
				allIDS += res.getID() + ",";
				Iterator attsIter = attrs.iterator();
				// Empty or missing attribute values are skipped, so s can hold fewer entries than
				// allIDS; for example, two kept entities and one attribute name give
				// "TitleA,TitleB," before the trailing comma is cut.
				while (attsIter.hasNext())
				{
					String at = (String) attsIter.next();
					at = (String) res.getAttributes().get(at);
					if (at != null && !at.equals(""))
					{
						s += at + ",";
					}
				}
			}
		}
		if (s.endsWith(","))
		{
			s = s.substring(0, s.length() - 1);
		}
		if (allIDS.endsWith(","))
		{
			allIDS = allIDS.substring(0, allIDS.length() - 1);
		}
		/** 查找存放父id的隐藏元素 */
		Element f_parentname_init_id = null;
		LinkedList hiddenElements = ExtendElement.findElements(this.getComponent().getElement(), "name", "f_parentname_init_id");
		// The parent-id field is staged only when exactly one such element exists; zero or several
		// matches leave it untouched.
		if (hiddenElements.size() == 1)
		{
			f_parentname_init_id = (Element) hiddenElements.get(0);
		}
		if (f_parentname_init_id != null)
		{
			modifyAttribute("f_parentname_init_id", allIDS);
		}
		modifyAttribute(name, s);
		/** 将选中的id写入hiddenname指定的属性 */
		Element disposedElem = (Element) ExtendElement.findElements(BasicComponent.getElement(), "name", name).get(0);
		// hiddenname names another field that receives the kept ids, while the display field gets
		// the joined attribute values.
		if (disposedElem.getAttribute("hiddenname") != null && !disposedElem.getAttribute("hiddenname").equals(""))
		{
			String hiddenName = disposedElem.getAttribute("hiddenname");
			modifyAttribute(hiddenName, allIDS);
		}
	}

	protected void modifyAttribute(String name, String selecteds)
	{
		tempResult.put(name, selecteds);
	}

	/**
	 * Each entry of ht is staged as is; a value that is not a String fails the cast with
	 * ClassCastException.
	 */
	public void dispose(Hashtable ht)
	{
		Iterator iter = ht.keySet().iterator();
		while (iter.hasNext())
		{
			String fieldName = (String) iter.next();
			String value = (String) ht.get(fieldName);
			modifyAttribute(fieldName, value);
		}
	}

	protected String getShowResourceType(Element e)
	{
		String result = e.getAttribute("showresourcetype");
		if (result != null && !result.equals(""))
		{
			return result;
		}
		else
		{
			throw new RuntimeException("未设置showResourceType属性");
		}
	}

	protected String getShowResourceAttName(Element e)
	{
		String result = e.getAttribute("chinaattrname");
		if (result != null && !result.equals(""))
		{
			return result;
		}
		else
		{
			throw new RuntimeException("未在需要填充的元素中设定chinaattrname属性");
		}
	}

	/**
	 * Returns true only when the entity has a non-empty resourcetype that appears among the list
	 * entries of showTypes.
	 */
	protected boolean inShowResuorceType(String showTypes, Entity res)
	{
		String resourceType = (String) res.getAttributes().get("resourcetype");
		if (resourceType == null || resourceType.equals(""))
		{
			return false;
		}
		else if (Tools.stringToLinkedList(showTypes).contains(resourceType))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void updateAttributes(Hashtable attributes) throws Exception
	{
		// Staged values are copied after the superclass update, so they override any same-named
		// keys in attributes.
		super.updateAttributes(attributes);
		/** 更新相关属性 */
		getAttributes().putAll(tempResult);
	}

	public String getDefaultValue()
	{
		return null;
	}
}
