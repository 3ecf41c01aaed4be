package com.telvalia.model.table;

import com.syratra.Entity;

import org.w3c.dom.Element;

/**
 * Produces the text of one table cell from its definition element and an entity.
 */
public interface CellContent {
	/**
	 * 根据表节点定义标签和实体Entity得到单元格的内容
	 * @param element
	 * 单元格定义节点
	 * @param entity
	 * 实体
	 * @return
	 * 表格的内容
	 */
	public String getContent(Element element, Entity entity);
}
