package com.telvalia.model.block;

import com.syratra.htmlcomponent.HTMLTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A table model that can also fill a cell from the attribute of the entity for that row.
 */
public interface EntitiesDatasBlockModelInterface extends HTMLTableModel {
	/**
	 * 根据实体生成默认数据 根据实体数从页面config处理数据，赋给对应的文本框显示
	 * 
	 * @param td
	 *            对应的标签Element
	 * @param doc
	 *            对应的Document
	 * @param row
	 *            对应行坐标
	 * @param col
	 *            对应列坐标
	 */
	public void modifyEntityAttrCellValue(Element td, Document doc, int row, int col);
}
