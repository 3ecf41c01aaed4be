package com.syratra.htmlcomponent;

import org.w3c.dom.Element;

/**
 * 自行处理表格特殊单元格和行链接的表格模型
 */
public interface SpecialCellsModel {
	/**
	 * 处理第row行中类型为type的单元格
	 */
	public void disposeSpecialTd(Element td, int row, String type);

	/**
	 * 处理第row行中type="trlink"的链接元素
	 */
	public void disposeLinkElement(Element link, int row);
}
