/*
 * Assembles a table block from three child parts: init looks up the head, left and datas
 * components and wires the head, the left part and this block into the datas component. Each part
 * is found by reading the component attribute of the first element that ExtendElement.findElements
 * returns for blocktype head, left or datas. That name is then searched for among the child
 * components. Head and left may come back null; the datas part is required.
 */
package com.telvalia.component.block;

import com.telvalia.util.ComponentHelper;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class HTMLTableBlockComponent extends HTMLBasicComponent {

	private HTMLBasicComponent headComponent = null; // 头部组件

	private HTMLBasicComponent leftComponent = null; // 左边组件

	private HTMLDatasBlockComponent datasComponent = null; // 数据体组件

	public HTMLTableBlockComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);

		// 添加左边，头部，数据体三部分
		headComponent = getHeadComponent();
		leftComponent = getLeftComponent();
		datasComponent = getDatasComponent();
		// The datas lookup must succeed, since a null result throws NullPointerException here,
		// while null head or left parts are passed on as null.
		datasComponent.setBlockHeadComponent(headComponent);
		datasComponent.setBlockLeftComponent(leftComponent);
		datasComponent.setTableBlockComponent(this);
	}

	/**
	 * 获得头部组件。
	 * 
	 * @return HTMLBasicComponent
	 */
	protected HTMLBasicComponent getHeadComponent() {
		// Any RuntimeException during the lookup yields null, so a block without this part still
		// initialises.
		try {
			Element elem = (Element) ExtendElement.findElements(getElement(),
					"blocktype", "head").get(0);
			String className = elem.getAttribute("component");
			return findComponent(getChildrenComponents(), className);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 获得左边组件。
	 * 
	 * @return HTMLBasicComponent
	 */
	protected HTMLBasicComponent getLeftComponent() {
		try {
			Element elem = (Element) ExtendElement.findElements(getElement(),
					"blocktype", "left").get(0);
			String className = elem.getAttribute("component");
			return findComponent(getChildrenComponents(), className);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 获得数据体组件。
	 * 
	 * @return HTMLBasicComponent
	 */
	protected HTMLDatasBlockComponent getDatasComponent() {
		Element elem = (Element) ExtendElement.findElements(getElement(),
				"blocktype", "datas").get(0);
		String className = elem.getAttribute("component");
		return (HTMLDatasBlockComponent) findComponent(getChildrenComponents(),
				className);
	}

	private HTMLBasicComponent findComponent(Iterator childCompIter,
			String className) {
		HTMLBasicComponent result = ComponentHelper.findComponentInstance(
				childCompIter, className);
		if (result != null)
			return result;
		// Searches only two levels, with the first match winning: the direct children first, then
		// the children of each entry in the inherited components collection.
		for (Iterator iter = components.iterator(); iter.hasNext();) {
			HTMLBasicComponent item = (HTMLBasicComponent) iter.next();
			result = ComponentHelper.findComponentInstance(item
					.getChildrenComponents(), className);
			if (result != null)
				return result;
		}
		return null;
	}

}
