/*
 * Six-column form of the auditing table without the start and stop date columns. Service,
 * grouping, title sizing and result toggling are inherited unchanged. Only the column names,
 * column types and cell filling are overridden, placing the state text at index 4 and the checkbox
 * at index 5.
 */
package com.syratra.website;

import com.syratra.ExtendElement;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewsAuditingWithOutDateTableModel extends NewsAuditingTableModel {

	public String getColumnName(int index) {
		// Indices must stay aligned with getType and modifyCellValue; here the checkbox sits at 5
		// rather than 7.
		String name[] = {"标题名","所在栏目","采编人","采编日期","状态通过","审核"};
		return name[index];
	}

	public int getColumnCount() {
		return 6;
	}

	public String getType(int col) {
		String []types = {"link","td","td","td","td","check"};
		return types[col];
	}
	
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		// Reads the inherited contents list that service filled and the titleSize set by init.
		Content cont = (Content)contents.get(row);
		
		try{
			if(col == 0){
				LinkedList links = ExtendElement.findElements(td,"type","link");
				if(links.size() != 0){
					Element link = (Element)links.get(0);
					String value = link.getAttribute("onclick");
					value = value.replaceAll("id=",new StringBuilder().append("id=").append(cont.getID()).toString());
					value = value.replaceAll("templatename=",
							new StringBuilder().append("templatename=").append((String)cont.getAttributes().get("templatenames")).toString());
					link.setAttribute("onclick",value);
				}
				
				String titleContent = cont.getTitle().getTitleContent();
				
				// Same truncation as the parent: titleSize 10 cuts a 15-character title to its
				// first 7 characters plus "...".
				if(titleContent.length() >= titleSize){
					String titleString = titleContent.substring(0,titleSize-3)+"...";
					ExtendElement.replaceElementContext(td,doc.createTextNode(titleString));
				}else{
					ExtendElement.replaceElementContext(td,doc.createTextNode(titleContent));
				}
			}else if(col == 1){
				String path = cont.getColumn().getPath();
				ExtendElement.replaceElementContext(td,doc.createTextNode(path));
			}else if(col == 2){
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("username")));
			}else if(col == 3){
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("finishtime")));
			}else if(col == 4){
				// The state text moves to index 4 because the two date columns are dropped.
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("state")));
			}else if(col == 5){
				// The checkbox takes the content ID as its name and starts checked for "已发布"
				// contents, as column 7 does in the parent.
				Element e = (Element)ExtendElement.findElements(td,"choice","true").get(0);
				String str = e.getAttribute("name");
				str = str.replaceAll(str,cont.getID());
				e.setAttribute("name",str);
				if(cont.getAttributes().get("state").equals("已发布")){
					e.setAttribute("checked","checked");
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
