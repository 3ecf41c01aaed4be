/*
 * Renders a database table for maintenance with three action columns after the data columns.
 * modifyCellValue reads the header row to find the ID column, writes data cells from datas, and
 * fills row IDs, the template or the table name into the onclick handlers of the detail, delete
 * and modify links.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLDBTableMaintenanceModel extends HTMLDBTableModel{
	

	public int getColumnCount() {
		return cnames.size()+3;
	}

	public String getType(int col) {
		
		if(col<cnames.size())
			return "td";
		else if(col==cnames.size())
			return "detail";
		else if(col==cnames.size()+1)
			return "delete";
		else if(col==cnames.size()+2)
			return "modify";
		return null;
	}

	public void modifyCellValue(Element td,Document doc,int row,int col){
  
	   try{
		   int IDindex=0;
		   // Header row zero locates the ID column, the last one named id in any case, or 0 if
		   // none; data row r lives in datas[r+1].
		   for(int i=0;i<datas[0].length;i++)
		 	 if(datas[0][i].toLowerCase().equals("id"))
				IDindex=i;

	       if(col<cnames.size()){
		     LinkedList nl=ExtendElement.findElements(td,"type","link");
		     if(nl.size()!=0){			
		       Element link=(Element)nl.get(0);
		       String value=link.getAttribute("onclick");
		       value=value.replaceAll("point=","point="+datas[row+1][IDindex]);
		       link.setAttribute("onclick",value);
		     }
		     
			 int index=DBTools.indexOf(datas[0],(String)enames.get(col));
             
			 // A display column missing from the header yields an empty cell.
			 if(index!=-1)
			   ExtendElement.replaceElementContext(td,doc.createTextNode(datas[row+1][index]));
			 else
			   ExtendElement.replaceElementContext(td,doc.createTextNode(""));
		   }
		   else if(col==cnames.size()){
			  
					Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
					String str=e.getAttribute("onclick");
					 str=str.replaceAll("id=","id="+datas[row+1][IDindex]);
					str=str.replaceAll("templatename=","templatename="+form);
					e.setAttribute("onclick",str);
		   }
		   else if(col==cnames.size()+1){
			 
					Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
					String str=e.getAttribute("onclick");
					// The delete link gets the table name; the detail and modify links get the
					// form template.
					str=str.replaceAll("id=","id="+datas[row+1][IDindex]);
					str=str.replaceAll("tablename=","tablename="+tableName);
					e.setAttribute("onclick",str);
		   }
		   else if(col==cnames.size()+2){
			
					Element e=(Element)ExtendElement.findElements(td,"type","link").get(0);
					String str=e.getAttribute("onclick");
					str=str.replaceAll("id=","id="+datas[row+1][IDindex]);
					str=str.replaceAll("templatename=","templatename="+form);
					e.setAttribute("onclick",str);
		   }
	   }catch(Exception e){
	      // Failures are only printed, leaving the cell as far as it was filled.
	      e.printStackTrace();
	   }
  }
}
