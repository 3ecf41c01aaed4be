/*
 * Expands a table header from its template elements using a MultiLevelTableHeadModel: each update
 * rebuilds the header cells, then repeats the copytemplate contents. The nth template and the nth
 * copytemplate in document order are both paired with model level n, counted from 0, so their
 * order in the markup decides which level's columns each receives.
 */
package com.telvalia.component.block;

import com.telvalia.component.Table;
import com.telvalia.model.block.MultiLevelTableHeadModel;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTMLTableHeadBlockComponent extends HTMLBasicComponent{

	public HTMLTableHeadBlockComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}
	
	
	/**
	 * 更新元素的内容。
	 */
	protected void updateElement() throws Exception {
		super.updateElement();
		createContentElements();
		createCopyElements();
	}
	
	protected void createContentElements(){
		NodeList templates = getElement().getElementsByTagName("template");
		for (int tLevel = 0; tLevel< templates.getLength(); tLevel ++) {
			Element templateElem = (Element) templates.item(tLevel);
			Table table= null;
			if(tLevel == 0) {
				Element eTable = ExtendElement.getParentElement(templateElem, "table");
				table = new Table(eTable);
			}
			// The first td is kept as the prototype before the template is emptied, then cloned
			// once per column and filled with that column's name.
			Element tdElement = (Element) templateElem.getElementsByTagName("td").item(0);
			ExtendElement.removeChilds(templateElem);
			int columns = ((MultiLevelTableHeadModel)model).getColumnCount(tLevel);
			for(int i=0; i<columns; i++) {
				// Only the level-0 template widens its enclosing table: each column after the
				// first passes the prototype's colspan (1 if absent) to extendColSpan, e.g. 3
				// columns with colspan 2 make two calls with 2.
				if(tLevel == 0 && i!=0){
					int colspan = ExtendElement.getIntegerAttr(tdElement, "colspan", 1);
					table.extendColSpan(tdElement, colspan);
				}
				String content = ((MultiLevelTableHeadModel)model).getColumnName(tLevel, i);
				Element cloneTd = (Element)tdElement.cloneNode(true);
				templateElem.appendChild(cloneTd);
				ExtendElement.replaceElementContext(cloneTd, content);
			}
		} 
	}
	protected void createCopyElements() {
		NodeList copyTemplates = getElement().getElementsByTagName("copytemplate");
		for(int i=0; i<copyTemplates.getLength(); i++) {
			Element elem = (Element)copyTemplates.item(i);
			Collection elems = ExtendElement.getChildrenCopy(elem);
			ExtendElement.removeChilds(elem);
			int columns = ((MultiLevelTableHeadModel)model).getColumnCount(i);
			for(int j= 0;j<columns;j++) {
				ExtendElement.appendCopy(elem, elems);
			}
		}
	}
}
