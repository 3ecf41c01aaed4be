/*
 * Fills the day view's table rows. For each entity, replace fills the cell through replaceTD, and
 * in column 1 only it writes a summary line. That line holds the start time, the priority inside
 * 【】 and the other listed fields, cut to titleSize characters.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.ExtendElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KalendarTodayModel extends HTMLWithoutHeadBasicTableModel {
	public KalendarTodayModel() {

	}

	/**
	 * 将实体中的数据替换到HTML模板中的文本节点，td是要替换的表格Element，
	 * entity是要显示的实体，col表明第几列，doc是要替换的HTML文档
	 */
	protected void replace(Entity entity, int col, Element td, Document doc) {
		replaceTD(td,entity);
		String showContent = this.getShowContent(entity);
		if (showContent == null) {
			showContent = "　";
		}
		else{
			if(showContent.length()>titleSize){
				showContent = showContent.substring(0,titleSize);
			}
		}

		if(col == 1){
			ExtendElement.replaceElementContext(td,
					doc.createTextNode(showContent));
		}
	}

	private String getShowContent(Entity entity) {
		String result = "";
		String ename = (String)enames.get(0);
		result = (String) entity.getAttributes().get("f_starttime");
		// Keeps f_starttime from index 11 onward and appends a full-width space; a value shorter
		// than 11 characters makes substring throw.
		result = result.substring(11) +"　";
		// Fields are appended in enames order; f_starttime is skipped because it already leads the
		// line.
		for(int i=0;i<enames.size();i++){
			ename = (String)enames.get(i);
			if(ename.equals("f_priority")){
				result += "【" + (String) entity.getAttributes().get(ename) +"】";
			}
			else if(!ename.equals("f_starttime")){
				result += " " + (String) entity.getAttributes().get(ename);
			}
		}
		return result;
	}

}
