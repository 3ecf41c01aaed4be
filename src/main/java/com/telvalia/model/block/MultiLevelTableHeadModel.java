package com.telvalia.model.block;

import com.syratra.htmlcomponent.HTMLTableModel;

/**
 * Table head that spans several header rows; each level has its own column count and names.
 */
public interface MultiLevelTableHeadModel extends HTMLTableModel {
	/**
	 * 返回哪一列开始显示什么名称
	 * 
	 * @param rowIndex
	 *            行索引（第几行）
	 * @param columnIndex
	 *            列索引（多少列）
	 * @return 该列对应的列名称
	 */
	public String getColumnName(int rowIndex, int columnIndex);

	/**
	 * 第level行需要多少列
	 * 
	 * @param level
	 *            行索引
	 * @return 该行的列数
	 */
	public int getColumnCount(int level);
}
