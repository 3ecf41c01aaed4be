/*
 * Builds a search form for a table component and passes the entered criteria to that table's
 * model. init resolves the target component from the compid parameter and records the login user.
 * A service call with a form parameter loads that named template, collects its search="true"
 * fields, decides each field's type and appends one cloned input template per field to the
 * implement element. A later call without form reads the submitted values into condition, hands it
 * to the target model and closes the page. The second call relies on searchElements and
 * fieldAndTypes set by the first, so the form-building call must come first on the same instance.
 */
package com.syratra.baseadapter;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableComponent;
import com.syratra.htmlcomponent.SelectContentFactory;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HTMLSearchComponentAdapter extends HTMLBasicComponent {
	private HTMLTableComponent component = null;
	private HTMLBasicComponent basicComponent = null;
	private Hashtable fieldAndTypes = new Hashtable();
	private LinkedList searchElements = null;
	private Hashtable condition = new Hashtable();
	private User loginUser = null;
	private HttpServletRequest request = null;
	public HTMLSearchComponentAdapter(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	/**
	 * 根据搜索类型取得对应模板元素的副本
	 */
	public Element getElement(String searchType) {
		Element node = null;
		// Types other than date, number and select, loginuser included, use the text template. The
		// deep clone leaves the template intact for the next field.
		if(searchType.equals("date")){
			node = (Element) element.getElementsByTagName("date").item(0);
		}else if(searchType.equals("number")){
			node = (Element) element.getElementsByTagName("number").item(0);
		}else if(searchType.equals("loginuser"))
		{
			node = (Element) element.getElementsByTagName("text").item(0);
		}
		else if (searchType.equals("select")) {
			node = (Element) element.getElementsByTagName("selected").item(0);
		}else {
			node = (Element) element.getElementsByTagName("text").item(0);
		}
		return (Element) node.cloneNode(true);
	}

	/**
	 * 对Element进行初始化
	 * 
	 * @throws Exception
	 */
	private void initElement() throws Exception {
		// 设置表单提交事件中的提交的部分做初始化
		Element imp = (Element) element.getElementsByTagName("implement")
				.item(0);
		// For each search field, the input is cloned by type, its context label is set from cname,
		// and its inputs are renamed so that submitted parameter names match the field name.
		Iterator iter = searchElements.iterator();

		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String attriName = e.getAttribute("name");
			String searchType = (String) fieldAndTypes.get(attriName);
			Element node = getElement(searchType);
			imp.appendChild(node);
			// 对每个文本框进行初始化
			String cname = e.getAttribute("cname");
			Element ne = (Element) node.getElementsByTagName("context").item(0);
			com.syratra.ExtendElement.replaceElementContext(ne, getPage()
					.getDocument().createTextNode(cname));

			// 根据不同菜的搜索类型对Element的属性进行调整
			updateElement(e, searchType, node);
		}
		// 删除模板， 通过模板新增显示信息，最终取消模板显示
		Element template = (Element) element.getElementsByTagName("template")
				.item(0);
		// The template holder is removed only after every field has been cloned, since getElement
		// reads from it once per field.
		Node tempParent = template.getParentNode();
		tempParent.removeChild(template);

	}

	/**
	 * @param e
	 * @param searchType
	 * @param node
	 */
	private void updateElement(Element e, String searchType, Element node) {
		// Text fields submit under the field's own name. Date, number and other range types get
		// two inputs, e.g. field "f_time" becomes "f_time_start" and "f_time_end".
		if (searchType.equals("text")) {
			Element ee = (Element) ExtendElement.findElements(node,
					"condition", "true").get(0);
			ee.setAttribute("name", e.getAttribute("name"));
		}else if(searchType.equals("loginuser")){
			Element ee = (Element) ExtendElement.findElements(node,
					"condition", "true").get(0);
			ee.setAttribute("name", e.getAttribute("name"));
			// For loginuser, the condition input is prefilled with the session user's name.
			ee.setAttribute("value", loginUser.getName());
		} else if (searchType.equals("select")) {
			updateSelectConent(e, node);
		}		
		else {
			Element ee = (Element) ExtendElement.findElements(node, "start",
					"true").get(0);
			ee.setAttribute("name", e.getAttribute("name").concat("_start"));
			replaceButton(node, e,"start");
			ee = (Element) ExtendElement.findElements(node, "end", "true").get(
					0);
			ee.setAttribute("name", e.getAttribute("name").concat("_end"));
			replaceButton(node, e,"end");
		}
	}

	/**
	 * @param e
	 * @param node
	 */
	private void updateSelectConent(Element e, Element node) {
			List list = SelectContentFactory.getInstance().getOptions(e, request,new HashMap());
			// A blank first option lets the select be submitted without narrowing the search.
			list.add(0," ");
			Element select = (Element)node.getElementsByTagName("select").item(0);
			ExtendElement.setSelectValue(list.iterator(), select);
			Element ee = (Element) ExtendElement.findElements(node, "condition", "true").get(0);
			ee.setAttribute("name", e.getAttribute("name"));
	}

	/**
	 * 在加载搜索的过程中，对按钮的处理
	 * 
	 * @param ne
	 * @param e
	 */
	private void replaceButton(Element ne, Element e, String type) {
		// Elements marked buttonstart or buttonend have #startname# or #endname# in their onclick
		// replaced by the matching input name, e.g. "f_time_start".
		LinkedList ls = ExtendElement.findElements(ne, "button"+type, "true");
		Iterator it = ls.iterator();
		while (it.hasNext()) {
			Element item = (Element) it.next();
			String onclick = item.getAttribute("onclick");
			onclick = onclick.replaceAll("#"+type+"name#", e.getAttribute("name").concat("_"+type));
			item.setAttribute("onclick", onclick);
		}

	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.service(request, response);
		this.request = request;
		String formName = request.getParameter("form");
		// No form parameter means the built form was submitted rather than requested.
		if (formName == null) {
			Iterator an = searchElements.iterator();
			while (an.hasNext()) {
				Element e = (Element) an.next();
				String name = e.getAttribute("name");
				String searchType = (String) fieldAndTypes.get(name);
				// Select and loginuser values are matched the same way as text.
				if (searchType.equals("text") || searchType.equals("loginuser") || searchType.equals("select")) {
					String value = getValue(request, name);
					if (value != null && !value.equals("")) {
						// Text-like values are wrapped for a contains match, e.g. "abc" becomes
						// "%abc%". Fields left empty are removed from condition.
						value = "%".concat(value.trim()).concat("%");
						condition.put(name, value);
					} else {
						condition.remove(name);
					}
				} else {
					// Range bounds are stored and removed separately, so clearing one bound drops
					// only that bound from condition.
					String startValue = request.getParameter(name.concat("_start"));
					if(startValue != null && !startValue.equals("")){
						condition.put(name.concat("_start"), startValue);
					} else {
						condition.remove(name.concat("_start"));
					}
					String endValue = request.getParameter(name.concat("_end"));
					if(endValue != null && !endValue.equals("")){
						condition.put(name.concat("_end"), endValue);
					} else {
						condition.remove(name.concat("_end"));
					}
				}
			}
			// component is set when compid resolved to a table component, otherwise basicComponent
			// is. Either model is cast to HTMLTableModelAdapter to receive the condition.
			if(component != null)
			{
				((HTMLTableModelAdapter)component.getModel()).setCondition(condition);
			}
			else
			{
				((HTMLTableModelAdapter)basicComponent.getModel()).setCondition(condition);
			}
			
			//关闭页面
			this.getPage().close(); 
			// Returning here keeps a submit from rebuilding the form.
			return;
		}

		TemplateManager manager = (TemplateManager) ManagerGroup
				.getManagerGroup().getManager("template");
		Template t = manager.getTemplateByName(formName);
		Document document = t.getDocument();
		Element form = (Element) document.getElementsByTagName("form").item(0);
		
		// Only elements inside the template's first form with search="true" become search fields.
		searchElements = com.syratra.ExtendElement.findElements(form,
				"search", "true");

		setSearchType(searchElements);

		// 进行模板文件的构造
		initElement();

		
	}
	

	
	/**
	 * @return Returns the condition.
	 */
	public Hashtable getCondition() {
		// Returns the live table, which later submits keep changing.
		return condition;
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		
		loginUser = (User) request.getSession().getAttribute("loginUser");
		
		String compid = request.getParameter("compid");
		try
		{
			// If the cast to HTMLTableComponent fails, the catch looks the component up again as a
			// basic component, so only one of the two fields is set.
			component = (HTMLTableComponent) HTMLBasicComponent
					.getComponentByID(request, compid);
		}
		catch(Exception ex)
		{
			basicComponent = HTMLBasicComponent
			.getComponentByID(request, compid);
		}
		
		LinkedList ls = ExtendElement.findElements(e, "calendar",
				"calendarbutton");
		Iterator iter = ls.iterator();
		while (iter.hasNext()) {
			Element item = (Element) iter.next();
			String onclick = item.getAttribute("onclick");
			// Calendar buttons get this component's name in place of #parentcomponent#.
			onclick = onclick.replaceAll("#parentcomponent#", getName());
			item.setAttribute("onclick", onclick);
		}

	}

	private void setSearchType(LinkedList searchElements) {
		Iterator iter = searchElements.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String attriName = e.getAttribute("name");
			String type = getSearchType(e, attriName);
			fieldAndTypes.put(attriName, type);
		}

	}

	/**
	 * An explicit searchtype wins. Otherwise a select tag becomes "select" only when this
	 * component's element holds exactly one selected template, and everything else is "text".
	 */
	private String getSearchType(Element e, String attriName) {
		String type = e.getAttribute("searchtype");
		if (type != null && !type.equals("")) {
			return type;
		} 
		String select = e.getTagName();
		if(!select.toLowerCase().equals("select")){
			return "text";
		}else{
			NodeList list = getElement().getElementsByTagName("selected");
			if(list.getLength() == 1){
				return "select";
			}else{
				return "text";
			}
		}
		
	}
}
