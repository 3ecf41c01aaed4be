/*
 * Table model that lists a form template's shown columns, with the first column rendered as a
 * document link. init builds the column names and the select statement from the named template.
 * modifyCellValue, reading datas after its header row, appends the row id to the href of the
 * docLink element in column 0 and puts the value inside that link. Every other column drops the
 * link element and shows plain text.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLMainDocPageTableShowModel extends HTMLDBTableModel {
	public void init(HttpServletRequest request) throws Exception {

		form = component.getElement().getAttribute("form");

		if (form == null || form.equals(""))
			return;
		TemplateManager manager = (TemplateManager) ManagerGroup.getManagerGroup().getManager("template");
		Template t = manager.getTemplateByName(form);
			Document document = t.getDocument();
			Element root = (Element) document.getElementsByTagName("body").item(0);
			LinkedList v = ExtendElement.findElements(root, "show", "show");
			sql = "select *";
			for (int i = 0; i < v.size(); i++) {
				Element element = (Element) v.get(i);
				enames.add(element.getAttribute("name"));
				cnames.add(element.getAttribute("cname"));
			}
			tableName = ((Element) document.getElementsByTagName("form").item(0)).getAttribute("name");
			sql += (" from " + tableName);
	}

	public int getColumnCount() {
		return cnames.size();
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			// indexOf returns -1 when the header has no id column.
			int IDindex = DBTools.indexOf(datas[0], "id");
			if (col == 0) {

				if(getsort()==true && getOrderBy()==true){
					sort(getsortname());
				 }else if(getsort()==true && getOrderBy()==false){
				  reverseSort(getsortname());
				 }
				Element e = (Element) ExtendElement.findElements(td, "type", "docLink").get(0);

				String s = e.getAttribute("href");
				s = s.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
				e.setAttribute("href", s);
				int index = DBTools.indexOf(datas[0], (String) enames.get(col));
				if (index != -1)
					e.appendChild(doc.createTextNode(datas[row + 1][index]));
				else
					e.appendChild(doc.createTextNode(""));
				// The link is already inside td, so appending it again moves it to be td's last
				// child.
				td.appendChild(e);

			} else if (col < cnames.size() && col != 0) {
				
				 if(getsort()==true && getOrderBy()==true){
						sort(getsortname());
					 }else if(getsort()==true && getOrderBy()==false){
						 reverseSort(getsortname());
					 }
				Element e = (Element) ExtendElement.findElements(td, "type", "docLink").get(0);
				// Non-first columns keep no link, so the template's docLink element is removed
				// before the text is added.
				td.removeChild(e);
				
				int index = DBTools.indexOf(datas[0], (String) enames.get(col));
				if (index != -1)
					td.appendChild(doc.createTextNode(datas[row + 1][index]));
				else
					td.appendChild(doc.createTextNode(""));
			}
		} catch (Exception e) {
			// Errors are printed and the cell is left partly filled.
			e.printStackTrace();
		}
	}
}
