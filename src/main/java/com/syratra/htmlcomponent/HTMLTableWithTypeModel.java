package com.syratra.htmlcomponent;

import org.w3c.dom.Document;

/**
 * 带属性数据表
 */

public interface HTMLTableWithTypeModel extends HTMLBasicModel {
    /**
     * 取得表格模型的列数
     *
     * @return int
     */
    public int getColumnCount();

    /**
     * 取得表格模型的行数
     * @return int
     */
    public int getRowCount();

    /**
     * 取得某列列名
     *
     * @param columnIndex int 列序号
     * @return String 该列列名
     */
    public String getColumnName(int columnIndex);

    /**
     * 取得某个位置的对象
     *
     * @param doc         Document
     * @param rowIndex    int
     * @param columnIndex int
     * @return Object
     */
    public Object getValueAt(Document doc,int rowIndex, int columnIndex);

    /**
     * Unlike getType(int) in HTMLTableModel, this takes no column index, so no per-column type can
     * be asked through it.
     */
    public String getType();

    /**
     * 修改某个数据的属性
     */
    public void ModifyCell();

}
