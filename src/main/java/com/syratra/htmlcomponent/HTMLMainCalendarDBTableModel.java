/*
 * Table model that lists the logged-in user's rows of a form template's table, with three action
 * columns added. init reads the template named by the component's form attribute, collects each
 * show element's name and cname, and builds a select over the form's table. service adds a
 * processid date filter and a user filter, loads the rows with a header row first, and applies any
 * sort request. modifyCellValue then fills each cell and patches the link onclick parameters with
 * the row's id.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;
import com.syratra.workflow.support.sortInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HTMLMainCalendarDBTableModel extends HTMLDBTableModel implements HTMLTableModel, sortInterface {
	public void init(HttpServletRequest request) throws Exception {

		form = component.element.getAttribute("form");

		// Without a form attribute, init returns before the column lists or sql are set.
		if (form == null || form.equals(""))
			return;
		TemplateManager manager = (TemplateManager) ManagerGroup.getManagerGroup().getManager("template");
		Template t = manager.getTemplateByName(form);
		Document document = t.getDocument();
		// Only the first body element and the first form element of the template are used.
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

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		User user=(User)request.getSession().getAttribute("loginUser");
		String userid = user.getID();
		// Once set, parentID is kept, so the point parameter is only read while it is still null.
		if (parentID == null)
			parentID = request.getParameter("point");

		// The filter goes on a per-request copy, so sql keeps the bare init query and where
		// clauses never pile up across requests.
		String executeSQL = new String(sql);
        Calendar justTime=new GregorianCalendar();
        justTime.setTime(new Date());
        
        int year =justTime.get(Calendar.YEAR);
        int monthmonth =justTime.get(Calendar.MONTH);
        int dayday =justTime.get(Calendar.DAY_OF_MONTH);
        // one week from today
        Calendar nextTime=new GregorianCalendar(year,monthmonth,dayday+7);
        String month = Integer.toString(nextTime.get(Calendar.MONTH));
        String day = Integer.toString(nextTime.get(Calendar.DAY_OF_MONTH));
		// Pads single digits, e.g. 5 becomes 05, so the string is year, two-digit month, two-digit
		// day and a trailing semicolon.
		if(month.length()==1) month = "0"+month; 
		if(day.length()==1) day = "0"+day;       
		String date = Integer.toString(nextTime.get(Calendar.YEAR)) + month 
			   + day+";";
		
        // processid is compared as text against that string, and only rows of the session user are
        // kept.
        executeSQL += (" where processid <= "+"'" +date + "'" +" and userid= "+ "'"+userid+"'");
		datas = DBTools.executeQueryWithTableHead(executeSQL);

		// The sort parameter is named after the component; the column is the text after the last
		// dot, so t.name sorts by name.
		String tt=request.getParameter(component.getName().concat(".sort"));
		
		if (tt != null) {
			String temp=tt.substring(tt.lastIndexOf(".")+1);	
			// With getOrderBy false the rows are sorted, with true they are reverse sorted;
			// setOrderBy is called after either branch.
			if(getOrderBy()==false){
		      sort(temp);
		      setOrderBy();
			}else{
				if(getOrderBy()==true){
			      reverseSort(temp);
			      setOrderBy();
				}
			}
			
		}

	}

	public int getColumnCount() {
		// The three extra columns after the data columns are detail, delete and modify, matching
		// getType.
		return cnames.size() + 3;
	}

	/**
	 * With 4 cnames, columns 0 to 3 are td, 4 is detail, 5 is delete, 6 is modify, and any other
	 * index gives null.
	 */
	public String getType(int col) {
		if (col < cnames.size())
			return "td";
		else if (col == cnames.size())
			return "detail";
		else if (col == cnames.size() + 1)
			return "delete";
		else if (col == cnames.size() + 2) return "modify";
		return null;
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			// IDindex stays 0 when no header is named id (case ignored); when several match, the
			// last one wins.
			int IDindex = 0;
			for (int i = 0; i < datas[0].length; i++) {
				if (datas[0][i].toLowerCase().equals("id"))
					IDindex = i;
			}

			if (col < cnames.size()) {
				
			     // Every branch re-applies the current sort order to datas before reading the row.
			     if(getsort()==true && getOrderBy()==true){
					sort(getsortname());
				 }else if(getsort()==true && getOrderBy()==false){
					 reverseSort(getsortname());
				 }
				LinkedList nl = ExtendElement.findElements(td, "type", "link");
				if (nl.size() != 0) {
					Element link = (Element) nl.get(0);
					String value = link.getAttribute("onclick");
					// row + 1 skips the header row of datas.
					value = value.replaceAll("point=", "point=" + datas[row + 1][IDindex]);
					link.setAttribute("onclick", value);
				}
				// The cell text is found by the column's ename in the header; if the column is
				// absent, the cell gets empty text.
				int index = DBTools.indexOf(datas[0], (String) enames.get(col));
				if (index != -1)
					ExtendElement.replaceElementContext(td, doc.createTextNode(datas[row + 1][index]));
				else
					ExtendElement.replaceElementContext(td, doc.createTextNode(""));
			} else if (col == cnames.size()) {
				
				 if(getsort()==true && getOrderBy()==true){
						sort(getsortname());
					 }else if(getsort()==true && getOrderBy()==false){
						 reverseSort(getsortname());
					 }
				Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
				str = str.replaceAll("templatename=", "templatename=" + form);
				e.setAttribute("onclick", str);
			} else if (col == cnames.size() + 1) {
							  
				 if(getsort()==true && getOrderBy()==true){
						sort(getsortname());
					 }else if(getsort()==true && getOrderBy()==false){
						 reverseSort(getsortname());
					 }
				Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				str = str.replaceAll("id=", "id=" + datas[row + 1][IDindex]);
				// The delete link gets the table name, while the detail and modify links get the
				// template name.
				str = str.replaceAll("tablename=", "tablename=" + tableName);
				e.setAttribute("onclick", str);
			} else if (col == cnames.size() + 2) {
				
				 if(getsort()==true && getOrderBy()==true){
						sort(getsortname());
					 }else if(getsort()==true && getOrderBy()==false){
						 reverseSort(getsortname());
					 }
				Element e = (Element) ExtendElement.findElements(td, "type", "link").get(0);
				String str = e.getAttribute("onclick");
				
				str=str.replaceAll("id=","id=" + datas[row + 1][IDindex]);
				str=str.replaceAll("templatename=", "templatename=" + form);
				e.setAttribute("onclick", str);		

			}
		} catch (Exception e) {
			// Errors are only printed, so a failing cell keeps its template content.
			e.printStackTrace();
		}
	}

}
