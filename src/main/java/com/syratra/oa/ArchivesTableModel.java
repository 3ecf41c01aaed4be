/*
 * Adjusts a table cell before the base table model renders it: when the row's entity carries a
 * process instance id, the first link in the cell is pointed at a different edit template.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.ExtendElement;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArchivesTableModel extends BasicRightTableModel {

	@Override
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		Entity entity = (Entity)datas.get(row);
		String processid = (String)entity.getAttributes().get("processinstanceid");
		// Empty and missing ids both leave the link unchanged.
		if(processid != null && !processid.equals("")){
			LinkedList ls = ExtendElement.findElements(td, "type", "link");
			if(ls.size() > 0){
				Element link = (Element)ls.get(0);
				String onclick = link.getAttribute("onclick");
				onclick = onclick.replaceAll("templatename=档案编辑模板", "templatename=归档编辑模板");
				link.setAttribute("onclick", onclick);
			}
		}
		
		super.modifyCellValue(td, doc, row, col);
	}
	
}
