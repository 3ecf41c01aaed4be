/*
 * Expands a multi-level table header. Each update restores the rows captured at init. Then, for
 * levels 1 up to the element's level attribute, it fills each template of that level with one cell
 * per model column and repeats each copytemplate's contents once per column. Templates are matched
 * to levels through their own level attribute, and the model must be a MultiLevelTableHeadModel.
 */
package com.telvalia.component.block;

import com.telvalia.component.Table;
import com.telvalia.model.block.MultiLevelTableHeadModel;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MultiLevelTableHeadComponent extends HTMLBasicComponent {

	private Element srcElement = null; // 最开始存储自己的元素实例

	public MultiLevelTableHeadComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		// 备份元素实例
		srcElement = (Element) getElement().cloneNode(true);
	}
	
	/**
	 * 更新元素的内容。
	 */
	protected void updateElement() throws Exception {
		super.updateElement();
		ExtendElement.removeChilds(getElement());
		NodeList list = srcElement.getElementsByTagName("tr");
		for (int i = 0; i < list.getLength(); i++) {
			Element tr = (Element) list.item(i);
			Element appendTr = (Element) tr.cloneNode(true);
			getElement().appendChild(appendTr);
		}
		Element elem = ExtendElement.getParentElement(getElement(), "table");
		// The enclosing table's colspan is set to 0 before the levels are expanded and their
		// extendColSpan calls run.
		elem.setAttribute("colspan", "0");
		
		String sLevel = element.getAttribute("level");
		// A missing or non-numeric level attribute makes parseInt throw NumberFormatException;
		// levels here count from 1 and include the given value.
		int level = Integer.parseInt(sLevel);
		for(int i=1;i<=level;i++){
			createContentElements(i);
			createCopyElements(i);
		}
	}
	
	protected void createContentElements(int level){
		Iterator iter = ExtendElement.findElementsByTagName(element, "template", "level", level+"").iterator();
		while(iter.hasNext()){
			Element templateElem = (Element) iter.next();
			Element eTable = ExtendElement.getParentElement(templateElem, "table");
			Table table = new Table(eTable);
			Element tdElement = (Element) templateElem.getElementsByTagName("td").item(0);
			ExtendElement.removeChilds(templateElem);
			int columns = ((MultiLevelTableHeadModel)model).getColumnCount(level);
			for(int i=0; i<columns; i++) {
				// Unlike the single-level head block, every template at every level widens its own
				// enclosing table. Each column after the first passes the prototype td's colspan
				// (1 if absent), so 3 columns make two calls.
				if(i!=0){
					int colspan = ExtendElement.getIntegerAttr(tdElement, "colspan", 1);
					table.extendColSpan(tdElement, colspan);
				}
				String content = ((MultiLevelTableHeadModel)model).getColumnName(level, i);
				Element cloneTd = (Element)tdElement.cloneNode(true);
				templateElem.appendChild(cloneTd);
				ExtendElement.replaceElementContext(cloneTd, content);
			}
		}
	}
	
	protected void createCopyElements(int level) {
		Iterator iter = ExtendElement.findElementsByTagName(element, "copytemplate", "level", level+"").iterator();
		while(iter.hasNext()){
			Element elem = (Element)iter.next();
			Collection elems = ExtendElement.getChildrenCopy(elem);
			ExtendElement.removeChilds(elem);
			int columns = ((MultiLevelTableHeadModel)model).getColumnCount(level);
			for(int j= 0;j<columns;j++) {
				ExtendElement.appendCopy(elem, elems);
			}
		}
	} 

}
