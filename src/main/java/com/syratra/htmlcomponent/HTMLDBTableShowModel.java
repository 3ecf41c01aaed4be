/*
 * Read-only variant of the database table model: it has one action column, "detail", in place of
 * modify and delete, and fills cells without re-sorting. Data cells get the field value and, when
 * they hold a link, the row id after "point="; the detail cell's link gets the row id and the form
 * name.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 显示表格模型
 */
public class HTMLDBTableShowModel extends HTMLDBTableModel{

	/**
	 * 表格的列数
	 */
	public int getColumnCount() {
		// One action column after the data columns, matching getType.
		return cnames.size()+1;
	}
	
	public String getType(int col){
		if(col<cnames.size()){
			return "td";
		}else if(col==cnames.size()){
			return "detail";
		}
		return null;
	}
	
	/**
	 * 对每一行,每一列单元的值修改
	 */
	public void modifyCellValue(Element td,Document doc,int row,int col){		
		try{
			if(col<cnames.size()){
				LinkedList nl = ExtendElement.findElements(td,"type","link");
				if(nl.size()!=0){
					Element e=(Element)nl.get(0);
					String str=e.getAttribute("onclick");
					int index=DBTools.indexOf(datas[0],"id");
					// row+1 skips the header row of datas.
					str = str.replaceAll("point=","point="+datas[row+1][index]);
					e.setAttribute("onclick",str);
				}				
				//将该单元处的值用查询到的该列对应数据库字段值替换
				//根据列名取得对应的数据库字段
				int index=DBTools.indexOf(datas[0],(String)enames.get(col));
				if(index!=-1){
					ExtendElement.replaceElementContext(td,doc.createTextNode(datas[row+1][index]));
				}else{
					// Fields absent from the result show as empty text.
					ExtendElement.replaceElementContext(td,doc.createTextNode(""));
				}
			}else if(col==cnames.size()){
				Element e =(Element)ExtendElement.findElements(td,"type","link").get(0);
				String str=e.getAttribute("onclick");
				int index=DBTools.indexOf(datas[0],"id");
				str = str.replaceAll("id=","id="+datas[row+1][index]);
				str = str.replaceAll("templatename=","templatename="+form);
				e.setAttribute("onclick",str);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
