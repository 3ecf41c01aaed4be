/*
 * Builds a table of the logged-in user's calendar entries for one day, with one column per field
 * marked show in a named form template plus detail, modify and delete link columns. After
 * setComponent, init reads the form and tablename attributes and collects the shown fields' names
 * and captions. service then writes the day into the page's dutydate element, loads the matching
 * CalendarFormModel entities and sorts them by start hour through compositor. modifyCellValue
 * fills each cell from calendars by row and column, and subclasses reuse the compositor sorts and
 * the column layout.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.user.User;

import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class CalendarTableModel implements HTMLTableModel {

	private static Logger logger = null;
	static {
		try {
			logger = Logger.getLogger("CalendarTableModel");
			logger.addHandler(new FileHandler(Tools.getAbsolutePath()
					+ "/logs/CalendarTableModel%u.html"));
			logger.setUseParentHandlers(false);
		} catch (SecurityException e) {
		} catch (IOException e) {
		}
	}

	/**页面中组件*/
	protected HTMLBasicComponent component = null;
	/**
	 * Replaced by the list compositor returns on each service call; getDatas hands out this same
	 * list.
	 */
	protected LinkedList calendars = new LinkedList();
	/**
	 * cnames and enames are filled together in init, so index i in both refers to the same
	 * template field.
	 */
	protected LinkedList cnames = new LinkedList();
	protected String form;
	protected String condition = null;
	protected LinkedList enames = new LinkedList();
	protected String parentID = null;
	protected String tableName = null;

	public CalendarTableModel() throws Exception{
	}

	public void init(HttpServletRequest request) throws Exception {

		Element formElement = component.getElement();
		form = formElement.getAttribute("form");
		tableName = formElement.getAttribute("tablename");
		// Without a form attribute no field columns are collected, leaving only the three link
		// columns.
		if (form == null || form.equals("")) {
			return;
		} else {
			TemplateManager manager = (TemplateManager) ManagerGroup
					.getManagerGroup().getManager("template");

			Template t = manager.getTemplateByName(form);
			Document document = t.getDocument();
			Element root = (Element) document.getElementsByTagName("body")
					.item(0);
			// Every element under body whose show attribute equals show becomes a column, in
			// document order.
			LinkedList v = ExtendElement.findElements(root, "show", "show");
			for (int i = 0; i < v.size(); i++) {
				Element element = (Element) v.get(i);
				enames.add(element.getAttribute("name"));
				cnames.add(element.getAttribute("cname"));
			}

		}

	}

	public int getColumnCount() {
		// Example: three shown fields give columns 0 to 2 as data cells, 3 detail, 4 modify and 5
		// delete, six in all.
		return cnames.size() + 3;
	}

	public String getColumnName(int index) {
		if (index < cnames.size())
			return (String) cnames.get(index);
		return "";
	}

	public String getColumnEname(int index) {
		if (index < enames.size())
			return (String) enames.get(index);
		return "";
	}

	public Object getDatas() {
		return calendars;
	}

	public int getRowCount() {
		return calendars.size();
	}

	public String getType(int col) {
		if (col < cnames.size()) {
			return "td";
		}
		if (col == cnames.size()) {
			return "detail";
		}
		if (col == cnames.size() + 1) {
			return "modify";
		}
		if (col == cnames.size() + 2) {
			return "delete";
		}
		// Any index past the delete column has no type.
		return null;
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			CalendarFormModel calendar = (CalendarFormModel) calendars.get(row);
			if (col < cnames.size()) {
				LinkedList nl = ExtendElement.findElements(td, "type", "link");
				if (nl.size() != 0) {
					Element link = (Element) nl.get(0);
					String value = link.getAttribute("onclick");
					// In a data cell that contains a link, every point= in its onclick gets the
					// calendar id appended.
					value = value.replaceAll("point=", "point=" + calendar.getID());
					link.setAttribute("onclick", value);
				}
				String temp = (String) enames.get(col);
				// An empty field name writes an empty text node instead of looking up an
				// attribute.
				if (temp != null && !temp.equals(""))
					ExtendElement.replaceElementContext(td, doc.createTextNode((String) calendar
							.getAttributes().get(temp)));
				else
					ExtendElement.replaceElementContext(td, doc
							.createTextNode(""));
			}else if(col == cnames.size()){
				Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
				String str = e.getAttribute("onclick");
				str=str.replaceAll("id=","id="+calendar.getID());
				str=str.replaceAll("templatename=","templatename="+form);
				e.setAttribute("onclick",str);
			}else if(col==cnames.size() + 1){
				Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
				String str = e.getAttribute("onclick");
				str=str.replaceAll("id=","id="+calendar.getID());
				str=str.replaceAll("templatename=","templatename="+form);
				e.setAttribute("onclick",str);
			}else if(col==cnames.size() + 2){
				Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
				String str = e.getAttribute("onclick");
				str=str.replaceAll("id=","id="+calendar.getID());
				// The delete link gets the table name, where the detail and modify links get the
				// template name.
				str=str.replaceAll("tablename=","tablename="+tableName);
				e.setAttribute("onclick",str);
			}
		} catch (Exception e) {
			// A failure in one cell is printed, and the cell keeps whatever was already changed.
			e.printStackTrace();
		}
	}

	public void setCondition(String returnValue) {
	}

	public void updatePageElement(HTMLBasicComponent component)
			throws Exception {
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		long time = System.currentTimeMillis();
		User user = (User) request.getSession().getAttribute("loginUser");
		String userid = user.getID();

		if (parentID == null) {
			parentID = request.getParameter("point");
		}
		if (parentID != null && !parentID.equals("")) {
			Element element = (Element) component
					.getPage()
					.getDocument()
					.getElementsByTagName("body").item(0);
			// The page must hold an element with type dutydate under body; otherwise get(0) throws
			// and service fails.
			Element e = (Element) ExtendElement
					.findElements(element, "type", "dutydate").get(0);
			String y = parentID.substring(0, 4);
			String m = parentID.substring(4, 6);
			int mm = Integer.parseInt(m) + 1;
			String d = parentID.substring(6, 8);
			// parentID is read as yyyyMMdd with the month one lower than the shown one: 20240215
			// gives y 2024, mm 3, d 15 and displays 2024年3月15日. An id shorter than 8 characters
			// makes substring throw.
			y = y + "年" + mm + "月" + d + "日";
			Text text = component.getPage().getDocument().createTextNode(y);
			ExtendElement.replaceElementContext(e, text);
		}
		Hashtable ht = new Hashtable();
		ht.put("userid", userid);
		if (parentID != null)
			ht.put("parentid", parentID);
		EntityManager entitymanager = (EntityManager) ManagerGroup
				.getManagerGroup().getManager("entity");
		calendars = entitymanager
				.getObjects("com.syratra.adapter.CalendarFormModel", ht);
		// compositor empties the fetched list as it builds the sorted one.
		calendars = compositor(calendars, "starthour");
		long st = System.currentTimeMillis() - time;
		time = System.currentTimeMillis();
		if (st > 100)
			logger.log(Level.INFO, "取得符合条件的日程安排的时间:" + st);
	}


	/**
	 * 设置组件
	 * @param component 组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	//一次排序法
	public LinkedList compositor(LinkedList list, String condition) {
		LinkedList result = new LinkedList();
		// Selection sort: i stays 0 because each pass removes the chosen entry from list, so the
		// loop ends when list is empty and the caller's list is consumed. Strict < keeps the
		// earliest of equal keys, so ties stay in input order.
		for (int i = 0; i < list.size();) {
			CalendarFormModel previous = (CalendarFormModel) list.get(i);
			String previousStr = (String) previous.getAttributes().get(
					condition);
			for (int j = i + 1; j < list.size(); j++) {
				CalendarFormModel temp = (CalendarFormModel) list.get(j);
				String tempStr = (String) temp.getAttributes().get(
						condition);
				// Plain string order, so values sort by time only when they share a fixed-width
				// form such as HH:mm.
				if (tempStr.compareTo(previousStr) < 0) {
					previous = temp;
					previousStr = tempStr;
				}
			}
			result.add(previous);
			list.remove(previous);
		}
		return result;
	}

	//两次排序法
	public LinkedList compositor(LinkedList list, String fristCondition,
			String secondCondition) {
		LinkedList result = new LinkedList();
		for (int i = 0; i < list.size();) {
			CalendarFormModel previous = (CalendarFormModel) list.get(i);
			// Both keys are joined into one string: parentid 20240215 and start 08:00 give
			// 2024021508:00. The first key decides unless equal, as long as the first key has a
			// fixed length.
			String previousStr = (String) previous.getAttributes().get(
					fristCondition)
					+ (String) previous.getAttributes().get(secondCondition);
			for (int j = i + 1; j < list.size(); j++) {
				CalendarFormModel temp = (CalendarFormModel) list.get(j);
				String tempStr = (String) temp.getAttributes().get(
						fristCondition)
						+ (String) temp.getAttributes().get(secondCondition);
				if (tempStr.compareTo(previousStr) < 0) {
					previous = temp;
					previousStr = tempStr;
				}
			}
			result.add(previous);
			list.remove(previous);
		}
		return result;
	}

}
