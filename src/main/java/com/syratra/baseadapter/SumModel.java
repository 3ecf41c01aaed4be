package com.syratra.baseadapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
	Table求和接口
  一个表格有求和功能的数据库Model的接口。
*/
public interface SumModel {
	/**
	   单元格的更新。用户可以以此函数来自由更新一个单元格，即Element e。
	   
	   @param doc xml Document节点
	   @param e 该单元格Element
	   @param colIndex 该单元格所在列索引
	 */
	public void modifySumCell(Document doc, Element e, int colIndex)throws Exception;
}
