/*
 * Rebuilds its element's rows from a template on each updateElement. The first tr is cloned, all
 * children are removed, and one row is added per model row. Each new row gets clones of the
 * copytemplate's td elements and, for each head column, a clone of the datatemplate's first td
 * named "<row>row<col>col". The model, which must implement EntitiesDatasBlockModelInterface,
 * fills every cell. Only the head component is kept: the left and table setters ignore their
 * argument, and getTableBlockComponent returns the head component.
 */
package com.telvalia.component.block;

import com.telvalia.model.block.EntitiesDatasBlockModelInterface;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 实体型扩展，设置表头和左侧框架的时,该组件即可替代HTMLDatasBlockComponent
 */
public class EntitiesDatasBlockComponent extends HTMLBasicComponent implements HTMLDatasBlockComponentInter {

	private HTMLBasicComponent blockHeadComponent = null; //设置表头

	public EntitiesDatasBlockComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	@Override
	public void setBlockHeadComponent(HTMLBasicComponent component) {
		blockHeadComponent = component;
	}

	@Override
	public void setBlockLeftComponent(HTMLBasicComponent component) {

	}

	@Override
	public void setTableBlockComponent(HTMLBasicComponent component) {

	}

	@Override
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
	}

	@Override
	protected void updateElement() throws Exception {
		super.updateElement();
		crateDataElements();
	}

	protected void crateDataElements() {
		// The template row is cloned before the element's children are removed below.
		Element trElem = (Element) getElement().getElementsByTagName("tr").item(0).cloneNode(true);
		ExtendElement.removeChilds(getElement()); //清除数据内容
		int rows = ((EntitiesDatasBlockModelInterface) model).getRowCount();
		for (int i = 0; i < rows; i++) {
			Element appendTrElem = (Element) trElem.cloneNode(true);
			// The clone keeps the tr's attributes but loses its children, which the two template
			// passes then supply.
			ExtendElement.removeChilds(appendTrElem); //清除行
			appendCopyTemplates(trElem, appendTrElem, i);
			appendDataTemplates(trElem, appendTrElem, i);
			getElement().appendChild(appendTrElem);
		}
	}

	private void appendCopyTemplates(Element trTemp, Element appendElem, int row) {
		Element copyElem = (Element) trTemp.getElementsByTagName("copytemplate").item(0);
		NodeList tds = copyElem.getElementsByTagName("td");
		// Each copy cell is passed its index among the copytemplate tds as its column.
		for (int i = 0; i < tds.getLength(); i++) {
			Element tdAppend = (Element) tds.item(i).cloneNode(true);
			// 将类型和名称补上，以便查询与修改
			((EntitiesDatasBlockModelInterface) model).modifyEntityAttrCellValue(tdAppend,
					getElement().getOwnerDocument(), row, i);
			appendElem.appendChild(tdAppend);
		}
	}

	private void appendDataTemplates(Element trTemp, Element appendElem, int row) {
		Element dataElem = (Element) trTemp.getElementsByTagName("datatemplate").item(0);
		Element tdTemplate = (Element) dataElem.getElementsByTagName("td").item(0).cloneNode(true);
		// Without a head component cols is -1, so no data cells are added.
		int cols = getHeadCols();
		for (int i = 0; i < cols; i++) {
			Element tdAppend = (Element) tdTemplate.cloneNode(true);
			// Example: row 2, column 3 is named 2row3col.
			String name = row + "row" + i + "col";
			tdAppend.setAttribute("name", name);
			// 将类型和名称补上，以便查询与修改
			((EntitiesDatasBlockModelInterface) model).modifyCellValue(tdAppend,
					getElement().getOwnerDocument(), row, i);
			appendElem.appendChild(tdAppend);
		}
	}

	/**
	 * 有表头时返回表头列数，否则返回-1
	 * 
	 * @return
	 */
	protected int getHeadCols() {
		if (blockHeadComponent == null) {
			return -1;
		}
		return ((HTMLTableModel) blockHeadComponent.getModel()).getColumnCount();
	}

	public HTMLBasicComponent getTableBlockComponent() {
		return blockHeadComponent;
	}

}
