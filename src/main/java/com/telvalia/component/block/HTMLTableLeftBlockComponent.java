/*
 * Builds a left-side column listing. Each update clears the element and, for every column of the
 * HTMLTableModel, appends fresh copies of all rows from a snapshot taken at init. Rows containing
 * a template element get their first cell replaced with that column's name.
 */
package com.telvalia.component.block;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTMLTableLeftBlockComponent extends HTMLBasicComponent {

	/**
	 * Kept untouched after init so that updateElement, which empties the live element, still has
	 * the original rows to copy on every update.
	 */
	private Element selfElem = null; // 最开始存储自己的元素实例

	public HTMLTableLeftBlockComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);

		// 备份元素实例
		selfElem = (Element) getElement().cloneNode(true);
	}

	/**
	 * 更新元素的内容。
	 */
	protected void updateElement() throws Exception {
		super.updateElement();

		// 清空子元素
		ExtendElement.removeChilds(getElement());
		int count = ((HTMLTableModel) model).getColumnCount();
		for (int i = 0; i < count; i++) {
			createSingleElement(i);
		}
	}

	/**
	 * 创建一个单元元素
	 * 
	 * @param col
	 *            单元的列数
	 */
	protected void createSingleElement(int col) {
		// Every tr in the snapshot, nested ones included, is copied per column, e.g. 2 rows and 3
		// columns append 6 rows.
		NodeList list = selfElem.getElementsByTagName("tr");
		for (int i = 0; i < list.getLength(); i++) {
			Element tr = (Element) list.item(i);
			Element appendTr = (Element) tr.cloneNode(true);
			if (tr.getElementsByTagName("template").getLength() > 0) {
				replaceShowContent(appendTr, col);
			}
			getElement().appendChild(appendTr);
		}
	}

	/**
	 * 替换内容为model对应的列名
	 * 
	 * @param appendTrElem
	 *            添加的行
	 * @param col
	 *            列数
	 */
	protected void replaceShowContent(Element appendTrElem, int col) {
		Element tdElem = (Element) appendTrElem.getElementsByTagName("td")
				.item(0);
		String content = ((HTMLTableModel) model).getColumnName(col);
		ExtendElement.replaceElementContext(tdElem, content);
	}

}
