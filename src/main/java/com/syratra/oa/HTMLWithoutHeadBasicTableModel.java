/*
 * Table model with four column kinds, checkbox, link, modify and delete, preceded by a row-number
 * column when hasRowNumber is true. Only the title column's cell text is replaced, either by a
 * configured CellContent class or by the title plus the entity's other attributes in brackets, cut
 * to the title size.
 */
package com.syratra.oa;

import com.telvalia.model.table.CellContent;
import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLWithoutHeadBasicTableModel extends HTMLBasicTableModel implements
		HTMLWithoutHeadTableModel {

	protected int titleSize = 20;

	public int getColumnCount() {
		if (hasRowNumber())
			return 5;
		return 4;
	}

	public void modifyCellValue(
		Element td,
		Document doc,
		int row,
		int col,
		int titlesize) {
		// The size is kept in the field, so it also applies to later calls of the four-argument
		// form.
		this.titleSize= titlesize;
		modifyCellValue(td,doc,row,col);
	}
    
	protected void replace(
		Entity entity,
		int col,
		Element td,
		Document doc) {
	    replaceTD(td, entity);
		String showContent = getCellContent(td, entity);
		if (col == 1) { //标题列
			ExtendElement.replaceElementContext(td,showContent);
		} 
	}
	
	/**
	 * td配置了cellcontent类时由该类生成内容；否则取属性title定义的标题，并且添加一个开始括号，
	 * 然后将后面所有列的数据进行联接，连接后如果长度大于titleSize，则截取前titleSize - 2个字符，
	 * 最后添加一个结束括号。
	 */
	private String getCellContent(Element td,Entity entity){
		// Example with titleSize 20: if the title, the opening bracket and the joined values reach
		// 25 characters, the first 18 are kept and the closing bracket added, giving 19; a text of
		// up to 20 stays whole and gains the closing bracket. A named cellcontent class is
		// instantiated anew for each cell.
		String cname = td.getAttribute("cellcontent");
		if(cname == null || cname.equals("")){
		    String ename;
			String showContent = "";
			ename = "title";
			String title = (String) entity.getAttributes().get(ename);
			showContent = title == null ? "" : title;
			showContent += "【";
			//连接原有属性值
			for (int i = 0; i < enames.size(); i++) {
		        ename = (String) enames.get(i);
		        if (!ename.equals("title")) {
		            String str = (String) entity.getAttributes().get(ename);
	   	            if (str != null)
	   	                showContent+=str;
		            }
		        }
			if (showContent == null) 
				showContent = "　";
			else if (showContent.length() > titleSize) 
			    	showContent = showContent.substring(0, titleSize - 2);	
			showContent += "】";
	        return showContent;
		}
		try{
		    CellContent content = (CellContent)Class.forName(cname).newInstance();
		    return content.getContent(td,entity);
		}catch(InstantiationException e){
			throw new RuntimeException(e);
		}catch(IllegalAccessException e){
			throw new RuntimeException(e);
		}catch(ClassNotFoundException e){
			throw new RuntimeException(e);
		}
		
	}
	
	public String getType(int col) {
		// With a row-number column every index shifts by one, so column 1 is the checkbox; indices
		// outside the four kinds return null.
		if (hasRowNumber())
			col = col - 1;
		if (col == 0) { //选择列
			return "checkbox";
		} else if (col == 1) { //标题列，带超链接
			return "link";
		} else if (col == 2) { //修改列，有无修改？
			return "modify";
		} else if (col == 3) { //删除列，有无删除？
			return "delete";
		}
		return null;

	}

}
