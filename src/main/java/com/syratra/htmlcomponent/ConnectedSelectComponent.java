/*
 * Two-level select. init keeps a deep copy of the original element with all its parent groups, and
 * service remembers the request. updateElement then empties the live element and copies back only
 * the parent group whose value matches the request parameter named by "parentname". When that
 * parameter is missing or empty, it copies back the first group instead. The option whose value
 * equals the request parameter under this component's own name is marked selected, but only while
 * the chosen parent value has not changed since the previous render. service must run before
 * updateElement, since the request is read there.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 二级Select实现类。实现Select的根据Select的一级选项选择二级选项的功能。
 * 该类的父元素为<br>
 * <code>
 * <SelectConnected defaultvalue="1,2" parentname="helmsman">
 *  <parent value="1">		<!--通过该元素定义两个子选项-->
 *   <option value="1" desc="值1">显示1</option>
 *   <option value="2" desc="值2">显示2</option>
 *  </parent>
 *  <parent value="2">
 *   <option value="3" desc="值3">显示3</option>
 *   <option value="4" desc="值4">显示4</option>
 *  </parent>
 * </SelectConnected>
 * </code><br>
 * defaultvalue属性值标定了 要显示父元素的value为1的大类，并且选中其中值在set里的服务类。<br>
 * 该类中还需要使用name属性，用来定义title元素，并且提供request显式的值。<br>
 */
public class ConnectedSelectComponent extends ReplacableParameterComponent {
	private Element element;

	private String parentValue = "";

	private HttpServletRequest request;
	
	public ConnectedSelectComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		// This copy is needed because setChildrenElement removes the live element's children.
		// Every later render reads the parent groups from this copy.
		element = (Element) e.cloneNode(true);
	}

	public void updateElement() throws Exception {
		super.updateElement();
		Element e = getElement();
		setChildrenElement(e);
	}

	/**
	 * 按request中本组件name对应的值，为第一个匹配的option加上selected属性
	 * 
	 * @param element 包含option的元素
	 */
	private void setSelectedItem(Element element) {
		String name = this.element.getAttribute("name");
		String value = request.getParameter(name);
		List list = ExtendElement.findElements(element, "value", value);
		// When no option has the requested value, nothing is marked selected.
		if(list == null || list.isEmpty()) return;
		
		Element option = (Element) list.get(0);
		option.setAttribute("selected", "selected");		
	}

	private void setChildrenElement(Element e) {
		String parentName = e.getAttribute("parentname");
		String value = request.getParameter(parentName);
		ExtendElement.removeChilds(e);
		e.removeAttribute("defaultoptions");
		if (value == null || value.equals("")) {
			// if parent not choosed, set in first child
			Element first = (Element) ExtendElement.getElementByTagName(element,
					"parent").get(0);
			// get(0) requires the template to contain at least one parent element.
			Element firstchild = (Element) first.cloneNode(true);
			e.appendChild(firstchild);
		} else {			
			Iterator iter = ExtendElement.getElementByTagName(element, "parent")
					.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String attr = elem.getAttribute("value");
				if (attr.equals(value)) {
					Element child = (Element) elem.cloneNode(true);
					e.appendChild(child);
				}
			}
			// parentValue starts empty, so the first render with a parent value applies selection.
			// After that, selection applies only when the value equals the previous one. For
			// example, switching from parent 1 to parent 2 renders group 2 with no option
			// preselected.
			if (parentValue.equals("") 
					|| parentValue.equals(value)) {
				// for one parent value setselected property
				this.setSelectedItem(e);
			}
			parentValue = value;
		}

	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.service(request, response);
		this.request=request;
	}

}
