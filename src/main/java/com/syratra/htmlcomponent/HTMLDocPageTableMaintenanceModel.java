/*
 * Table model for document lists. The first column shows the record's field as the text of a
 * docLink whose href receives the row id, while other data columns drop the docLink and show plain
 * text. The two columns after them are the modify and delete links, as in HTMLDBTableModel, and
 * once a sort has happened each cell re-sorts datas first.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLDocPageTableMaintenanceModel extends HTMLDBTableModel{
	/**
	 * 对每一行,每一列单元的值修改
	 */
	public void modifyCellValue(Element td,Document doc,int row,int col){		
		try{
			// Header position of the id field; row+1 below skips that header row.
			int IDindex=DBTools.indexOf(datas[0],"id");
			if(col==0){
				if(getsort() && getOrderBy()){
					sort(getsortname());
				}else if(getsort() && (getOrderBy()==false)){
					reverseSort(getsortname());
				}	
				// Each cell template must contain a docLink element; only column 0 keeps it.
				Element e = (Element)ExtendElement.findElements(td,"type","docLink").get(0);
				String s = e.getAttribute("href");
				s=s.replaceAll("id=","id="+datas[row+1][IDindex]);
				e.setAttribute("href",s);
				int index=DBTools.indexOf(datas[0],(String)enames.get(col));
				if(index!=-1){
					e.appendChild(doc.createTextNode(datas[row+1][index]));
				}else{
					e.appendChild(doc.createTextNode(""));
				}
				// The link is already inside td, so appending moves it to the end of the cell
				// after its text is set.
				td.appendChild(e);
			}else if(col<cnames.size()&&(col!=0)){
				if(getsort() && getOrderBy()){
					sort(getsortname());
				}else if(getsort() && (getOrderBy()==false)){
					reverseSort(getsortname());
				}	
				Element e = (Element)ExtendElement.findElements(td,"type","docLink").get(0);
				// Other data columns remove the link and append the value as plain text; a missing
				// field appends empty text.
				td.removeChild(e);
				int index=DBTools.indexOf(datas[0],(String)enames.get(col));
				if(index!=-1){
					td.appendChild(doc.createTextNode(datas[row+1][index]));
				}else{
					td.appendChild(doc.createTextNode(""));
				}
			}else if(col==cnames.size()){
				if(getsort() && getOrderBy()){
					sort(getsortname());
				}else if(getsort() && (getOrderBy()==false)){
					reverseSort(getsortname());
				}		
				Element e =(Element)ExtendElement.findElements(td,"type","link").get(0);
				String str=e.getAttribute("onclick");
				int index=DBTools.indexOf(datas[0],"id");
				// The modify link gets the row id and form name; the delete branch below uses the
				// table name instead.
				str = str.replaceAll("id=","id="+datas[row+1][index]);
				str = str.replaceAll("templatename=","templatename="+form);
				e.setAttribute("onclick",str);
			}else if(col==(cnames.size()+1)){
				if(getsort() && getOrderBy()){
					sort(getsortname());
				}else if(getsort() && (getOrderBy()==false)){
					reverseSort(getsortname());
				}	
				Element e =(Element)ExtendElement.findElements(td,"type","link").get(0);
				String str=e.getAttribute("onclick");
				int index=DBTools.indexOf(datas[0],"id");
				str = str.replaceAll("id=","id="+datas[row+1][index]);
				str = str.replaceAll("tablename=","tablename="+tableName);
				e.setAttribute("onclick",str);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		}
}
