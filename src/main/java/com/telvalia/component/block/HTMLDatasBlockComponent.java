/*
 * Expands a table template into data cells on each updateElement. init keeps a deep copy of the
 * element, and each rebuild restores the children from that copy and then goes through every tr.
 * Each tr typed datatr moves on to the next left parameter, taken from the left component's column
 * names. Each row's datatemplate cells get their condition placeholders filled and a
 * "<row>row<col>col" name, and the model fills their values. With a head component the
 * datatemplate is repeated once per head column; without one its cells are used once.
 */
package com.telvalia.component.block;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HTMLDatasBlockComponent extends HTMLBasicComponent {

	private HTMLBasicComponent blockHeadComponent = null; // 设置表头
	private HTMLBasicComponent blockLeftComponent = null; // 设置左侧框架
	private HTMLBasicComponent tableBlockComponent = null; // 左侧表头和表格组件
	private Element srcElement = null;// 原始组件

	public HTMLDatasBlockComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	@Override
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		// The copy is taken here, before any rebuild, because crateDataElements restores from it.
		srcElement = (Element) getElement().cloneNode(true);
	}

	public void setBlockHeadComponent(HTMLBasicComponent component) {
		blockHeadComponent = component;
	}

	public void setBlockLeftComponent(HTMLBasicComponent component) {
		blockLeftComponent = component;
	}

	public void setTableBlockComponent(HTMLBasicComponent component) {
		tableBlockComponent = component;
	}

	public HTMLBasicComponent getTableBlockComponent() {
		return tableBlockComponent;
	}

	@Override
	protected void updateElement() throws Exception {
		super.updateElement();
		crateDataElements();
	}

	protected void crateDataElements() {
		// 每次从原始元素重建，避免上次生成的单元格再被复制
		ExtendElement.removeChilds(getElement());
		ExtendElement.append(getElement(), ExtendElement.getChildrenCopy(srcElement));
		NodeList trs = getElement().getElementsByTagName("tr");
		int leftIndex = 0;
		String leftParam = "";
		// Row index i counts every tr. Rows before the first datatr get an empty leftParam.
		for (int i = 0; i < trs.getLength(); i++) {
			Element tr = (Element) trs.item(i);
			if (isDataTrStart(tr)) {
				// Example: with trs typed datatr, plain and datatr, the rows use left columns 0, 0
				// and 1.
				leftParam = getLeftParam(leftIndex);
				leftIndex++;
			}
			createDataElemnts(tr, leftParam, i); // i:0,1,2,3,4,5...
		}
	}

	protected boolean isDataTrStart(Element trElem) {
		String type = trElem.getAttribute("type");
		if (type != null && type.equals("datatr")) {
			return true;
		}
		return false;
	}

	protected String getLeftParam(int index) {
		if (blockLeftComponent == null) {
			return "";
		}
		// Names are read by index, so the left model needs at least as many columns as there are
		// datatr rows.
		return ((HTMLTableModel) blockLeftComponent.getModel()).getColumnName(index);
	}

	protected void createDataElemnts(Element trElem, String leftParam, int row) {
		int cols = getHeadCols(); // 实际的列数
		if (cols == -1) {
			createSingleRowElements(trElem, leftParam, row); // 不带有头结构
		}
		else {
			createSingleRowElements(trElem, leftParam, row, cols); // 带有头结构，
		}
	}

	/**
	 * 带有头结构,实现全部合计
	 * 
	 * @param trElem
	 * @param leftParam
	 * @param row
	 * @param cols
	 */
	private void createSingleRowElements(Element trElem, String leftParam, int row, int cols) {
		// An allsum row is replaced by a fresh copy, so placeholders filled on an earlier pass are
		// back. The copy takes the same position, so the caller's live NodeList sees it at that
		// index.
		if (trElem.getAttribute("type").equals("allsum")) {
			Element tempTrElem = getSrcAllSumTr();
			Node parent = trElem.getParentNode();
			Element oldTrElem = trElem;
			trElem = (Element) getPage().getElement().getOwnerDocument().importNode(tempTrElem,
					true);
			parent.replaceChild(trElem, oldTrElem);
		}
		// The template's tds are copied once, and each head column gets fresh copies. With 2
		// template tds and 3 head columns, the cells are numbered 0 to 5.
		Element dataElem = (Element) trElem.getElementsByTagName("datatemplate").item(0);
		Collection tds = ExtendElement.getChildrenCopy(dataElem); // 子元素
		ExtendElement.removeChilds(dataElem);
		for (int i = 0; i < cols; i++) { // i:0,1,2,3,4,5...
			String headParam = getHeadParam(i);
			Collection newTds = ExtendElement.getCopy(tds); // 复制节点
			createSingleRowElements(newTds, leftParam, headParam, row, i); // 处理单行
			ExtendElement.append(dataElem, newTds);
		}

		// 处理竖向复制模板
		int col = cols * tds.size();
		processCopyTemplate(trElem, row, col);
	}

	private Element getSrcAllSumTr() {
		// Takes the first allsum element in the original copy, so srcElement must contain one.
		Element result = (Element) ExtendElement.findElements(srcElement, "type", "allsum").get(0);
		return (Element) result.cloneNode(true);
	}

	/**
	 * 处理竖向传送模板的对应
	 * 
	 * @param trElem
	 * @param row
	 * @param col
	 */
	private void processCopyTemplate(Element trElem, int row, int col) {
		NodeList nl = trElem.getElementsByTagName("datacopytemplate");
		// Rows without a datacopytemplate keep only their data cells.
		if (nl.getLength() == 0) {
			return;
		}
		Element ct = (Element) nl.item(0);
		NodeList tds = ct.getElementsByTagName("td");
		int len = tds.getLength();
		HTMLTableModel m = (HTMLTableModel) model;
		Document doc = getPage().getDocument();
		for (int i = 0; i < len; i++) {
			Element td = (Element) tds.item(i);
			int colNum = col + i;
			String name = row + "row" + colNum + "col";
			td.setAttribute("name", name);
			m.modifyCellValue(td, doc, row, colNum);
		}
	}

	protected void createSingleRowElements(Collection tds, String leftParam, String headParam,
			int row, int col) {
		int len = tds.size();
		Iterator iter = tds.iterator();
		for (int i = 0; iter.hasNext(); i++) {
            Element tdElem = (Element) iter.next();
			replaceTdCondition(tdElem, leftParam, headParam);
			// Example: with 2 tds per column, the second td of head column 1 gets column 1*2+1 =
			// 3.
			int colNum = col * len + i;
			String name = row + "row" + colNum + "col"; // 模板对应
			tdElem.setAttribute("name", name);
			((HTMLTableModel) model).modifyCellValue(tdElem, getPage().getDocument(), row, colNum);
		}
	}

	private void setNameForChildElem(Element tdElem, String name){
		// Only a first child that is an element gets the name; a leading text node means no child
		// is named.
		if(tdElem.getFirstChild() instanceof Element){
			Element elem = (Element)tdElem.getFirstChild();
			elem.setAttribute("name", name);
		}
	}

	protected void createSingleRowElements(Element trElem, String leftParam, int row) {
		Element dataElem = (Element) trElem.getElementsByTagName("datatemplate").item(0);
		NodeList list = dataElem.getElementsByTagName("td");

		// Without head columns, each template td keeps its place and is numbered by its position
		// in the datatemplate.
		for (int i = 0; i < list.getLength(); i++) {
			Element tdElem = (Element) list.item(i);
			replaceTdCondition(tdElem, leftParam, null);
			// row 对应数据的行，i对应数据的列
			String name = row + "row" + i + "col";
			tdElem.setAttribute("name", name);
			setNameForChildElem(tdElem, name);
			((HTMLTableModel) model).modifyCellValue(tdElem, getPage().getDocument(), row, i);
		}
	}


	/**
	 * Adds the head column count to col, or returns col unchanged when headCols is -1.
	 */
	protected int getCols(int headCols, int col) {
		if (headCols == -1) {
			return col;
		}
		return headCols + col;
	}

	protected int getHeadCols() {
		if (blockHeadComponent == null) {
			return -1;
		}
		return ((HTMLTableModel) blockHeadComponent.getModel()).getColumnCount();
	}

	/**
	 * Reads the head model directly, so it is used only on the path where a head component exists.
	 */
	protected String getHeadParam(int index) {
		return ((HTMLTableModel) blockHeadComponent.getModel()).getColumnName(index);
	}

	protected void replaceTdCondition(Element td, String leftParam, String headParam) {
		String condition = td.getAttribute("condition");
		// replaceAll treats the parameter as a regex replacement, so a $ or backslash in it has
		// special meaning.
		condition = condition.replaceAll("#leftparam#", leftParam);
		condition = replaceHeadCondition(headParam, condition);
		td.setAttribute("condition", condition);
	}

	private String replaceHeadCondition(String headParam, String condition) {
		String result = condition;
		List l = Tools.stringToLinkedList(headParam);
		// If the head parameter splits into one item, it replaces #headparam#. If it splits into
		// several, they replace #headparam1#, #headparam2# and so on, in order.
		if (l.size() == 1) {
			result = result.replaceAll("#headparam#", headParam);
			return result;
		}
		for (int i = 0; i < l.size(); i++) { // #headparam1#,#headparam2# ....
			String param = (String) l.get(i);
			result = result.replaceAll("#headparam" + (i + 1) + "#", param);
		}
		return result;
	}

}
