/*
 * Collects the non-empty request values of a search form's condition inputs into a hashtable. init
 * qualifies the markup with the component's name attribute. It renames the issearch hidden field
 * to "issearch_"+name, rewrites the submit button's onclick the same way and tags every condition
 * element with "condition"+name, so several such forms on one page keep their fields apart. Each
 * service call runs createCondition on the root element, which rebuilds the table only when that
 * renamed flag comes back non-empty. getConditons returns the table.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class BringConditionSearchComponent extends HTMLBasicComponent
		implements ConditionGenerator {
	/**
	 * Maps each condition input name to its submitted value. It is cleared at the start of every
	 * createCondition, so it holds only the latest request's values.
	 */
	private Hashtable conditions = new Hashtable();

	/**
	 * 构造器
	 * 
	 * @param parent
	 *            父构件
	 * @throws Exception
	 */
	public BringConditionSearchComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		// 为综合查询标示符全限定化
		setActionName();
		// 取得提交按钮
		LinkedList list = ExtendElement.findElements(element, "name",
				"conditionsubmit");
		// Missing markup fails init with a RuntimeException instead of producing a form that can
		// never report a search.
		if (list == null || list.size() == 0)
			throw new RuntimeException("未将提交按钮的名称设为conditionsubmit");
		Element sub = (Element) list.get(0);
		String onclick = sub.getAttribute("onclick");
		if (onclick == null || onclick.equals(""))
			throw new RuntimeException("未设定onclick事件");
		// replaceAll replaces every occurrence of "name" in the handler: for a component named q1,
		// "go('name')" becomes "go('issearch_q1')".
		onclick = onclick.replaceAll("name", "issearch_"
				+ element.getAttribute("name"));
		sub.setAttribute("onclick", onclick);
		// After this runs, the condition attributes read "condition"+name, which is the value
		// createCondition searches for. A second call would therefore find no "condition" elements
		// left to rename.
		setCondInputName();
	}

	/**
	 * 为综合查询标示符全限定化
	 * 
	 */
	private void setActionName() {
		LinkedList list = ExtendElement.findElements(element, "name", "issearch");
		if (list == null || list.size() == 0)
			throw new RuntimeException("未在条件产生器区域设定issearch隐藏域");
		Element action = (Element) list.get(0);
		String name = getRootElementName();
		action.setAttribute("name", "issearch_" + name);
	}

	private String getRootElementName() {
		String result = element.getAttribute("name");
		if (result == null || result.equals(""))
			throw new RuntimeException("未设定name属性");
		return result;
	}

	/**
	 * 设置隐藏域中的conditioncompID为该构件id
	 * 
	 */
	public void setCompIDInElement() {
		// Throws if the hidden field is absent; otherwise stores this component's getName() as the
		// field's value.
		LinkedList list = ExtendElement.findElements(getElement(), "name",
				"conditioncompID");
		if (list.size() == 0)
			throw new RuntimeException("未设定隐藏域conditioncompID");
		Element elem = (Element) list.get(0);
		elem.setAttribute("value", getName());
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		createCondition(element, request);
	}

	public String getCondtiton() {
		return null;
	}

	public LinkedList getConditions() {
		return null;
	}

	public Object getCondition() {
		return null;
	}

	public Hashtable getConditons() {
		return conditions;
	}

	public void createCondition(Object Obj) {

	}

	public void createCondition(String condition) {

	}

	public void createCondition(Object obj, HttpServletRequest request) {
		conditions.clear();
		String elemName = this.element.getAttribute("name");
		// Matches the hidden field renamed by setActionName; a missing or empty flag leaves the
		// conditions empty for this request.
		if (request.getParameter("issearch_" + elemName) == null)
			return;
		if (request.getParameter("issearch_" + elemName).equals(""))
			return;
		// obj must be a DOM Element; service passes the component's root. This local shadows the
		// field of the same name.
		Element element = (Element) obj;
		LinkedList list = ExtendElement.findElements(element, "condition",
				"condition" + getElement().getAttribute("name"));
		if (list.size() <= 0) {
			return;
		}
		LinkedList names = getSearchName(list);
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String value = request.getParameter(name);
			// Blank inputs are left out. A name that appears on several elements ends up as one
			// key, because getParameter returns the same value each time.
			if ((value != null) && (!value.equals("")))
				conditions.put(name, value);
		}
	}

	/**
	 * 取出各条件元素的name属性
	 * 
	 * @return
	 */
	private LinkedList getSearchName(LinkedList list) {
		LinkedList result = new LinkedList();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String name = e.getAttribute("name");
			// Condition elements without a name attribute cannot be read from the request, so they
			// are skipped.
			if (name == null || name.equals(""))
				continue;
			result.add(name);
		}
		return result;
	}

	/**
	 * 将所有condition属性设为"condition"加该构件的name
	 * 
	 */
	private void setCondInputName() {
		LinkedList list = ExtendElement.findElements(element, "condition",
				"condition");
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Element condition = (Element) iter.next();
			condition.setAttribute("condition", "condition"
					+ getElement().getAttribute("name"));
		}
	}
}
