package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicModel;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**表格组件Model的接口
 * 详见HTMLWithoutHeadTableComponent
 *
 */
public interface HTMLWithoutHeadTableModel extends HTMLBasicModel{

	//取行数
	public int getRowCount();
	
	//取列数
	public int getColumnCount();
	
	//取列类型
	public String getType(int index);

	//设置单元格内容
	public void modifyCellValue(Element td, Document document, int row, int col,int titleSize);
	
    //设置查询条件,以文本串方式
    public void setCondition(String condition);
    
    //设置查询条件,以Hashtable方式
    public void setCondition(Hashtable condition);
	
}
