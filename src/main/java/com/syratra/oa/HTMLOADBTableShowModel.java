/*
 * Extends the database table model with a detail column placed between the data columns and the
 * trailing spacer. Data cells are filled as in the parent, and their link's onclick also receives
 * the row id after "id=" and the form template name after "templatename=". In the detail cell,
 * only those two substitutions are made, on its first link element.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HTMLOADBTableShowModel extends HTMLOADBTableModel {

	public int getColumnCount() {		
		// Adds three extra columns: a spacer at index 0, the detail column at cnames.size()+1 and
		// a spacer at the end; with 3 captions the count is 6.
		return cnames.size() + 3;
	}
	
	/**
	 * 数据列返回td，详细列返回detail，其余列返回space
	 */
	public String getType(int col) {
		if(col>0 && col<cnames.size()+1)
			return "td";
		if(col==cnames.size()+1)
			return "detail";
		return "space";
	}
	/**
	 * 给每个需要编辑的表格进行赋值
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try{
				if(col>0 && col<cnames.size()+1){
					if(getsort() && getOrderBy())
						sort(getsortname());
					else if(getsort() && !getOrderBy())
						reverseSort(getsortname());
					LinkedList nl = ExtendElement.findElements(td,"type","link");
					if(nl.size() !=0){
						Element e = (Element)nl.get(0);
						String onc_str = e.getAttribute("onclick");
						int idIndex = DBTools.indexOf(datas[0], "id");
						onc_str = onc_str.replaceAll("point=","point="+datas[row+1][idIndex]);
						onc_str = onc_str.replaceAll("id=","id="+datas[row+1][idIndex]);
						// form is the template name read in init, so the page it opens can load
						// the same template.
						onc_str = onc_str.replaceAll("templatename=","templatename="+form);
						e.setAttribute("onclick",onc_str);						
					}
					int colIndex = DBTools.indexOf(datas[0],(String)enames.get(col-1));
					if (colIndex !=-1) {
                        Node nodeInForm = (Node)ExtendElement.findElementContext(td).get(0);
                        Element tdInForm = (Element)nodeInForm.getParentNode();                        
                        String tdalign=(String)bsalign.get(col-1);
                        if(tdalign.equals("left")||tdalign.equals("right")||tdalign.equals("center"))
                        	tdInForm.setAttribute("align",tdalign);
                        else
                        	tdInForm.setAttribute("align","center");
                        ExtendElement.replaceElementContext(td,doc.createTextNode(datas[row + 1][colIndex]));
					}else{
						ExtendElement.replaceElementContext(td,doc.createTextNode(""));
					}
				}
				else if(col==cnames.size()+1){
					// The detail cell must contain a link element; otherwise get(0) throws, and
					// the exception is caught and printed below.
					Element e=(Element)ExtendElement.findElements(td, "type", "link").get(0);
					String str=e.getAttribute("onclick");
					// The row's id is found by looking up the "id" label in the header; row+1
					// skips that header row.
					int idIndex=DBTools.indexOf(datas[0],"id");
					str=str.replaceAll("id=","id="+datas[row+1][idIndex]);
					str=str.replaceAll("templatename=","templatename="+form);
					e.setAttribute("onclick",str);
				}
			}catch(Exception e){e.printStackTrace();}
	}
}
