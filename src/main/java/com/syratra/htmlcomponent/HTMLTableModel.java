package com.syratra.htmlcomponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 表格模型
 */
public interface HTMLTableModel extends HTMLBasicModel {
    /**
     * 取得表格模型的列数
     *
     * @return int
     */
    public int getColumnCount();

    /**
     * 取得表格模型的行数
     *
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
     * 取得某列的类型
     *
     * @param columnIndex int 列序号
     * @return String 该列类型
     */
    public String getType(int columnIndex);

    /**
     * 设置条件
     *
     * @param condition String
     */
    public void setCondition(String condition);


    /**
     * 帮助完成TableComponent中对单元格的显示
     * 属性
     * @param temp Element
     * @param doc Document
     * @param rowIndex int
     * @param columnIndex int
     */
    public void modifyCellValue(Element temp, Document doc, int rowIndex, int columnIndex);

}
