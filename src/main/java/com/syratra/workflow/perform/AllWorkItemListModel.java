/*
 * Table model listing the logged-in user's work items in two columns, a title link and an urgency
 * icon. init reads the user from the session and the titlesize attribute. service loads the items
 * and sorts them by sendtime before modifyCellValue fills each cell. Each item is an Object[]
 * holding the ActivityInstance at index 0 and the ProcessInstance at index 1. Subclasses override
 * only service to filter the list and reuse the comparator and showRowCount.
 */
package com.syratra.workflow.perform;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.User;
import com.syratra.workflow.support.FormTransferInstance;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AllWorkItemListModel implements HTMLTableModel {
	protected HTMLBasicComponent component = null;

	/**
	 * Stays null until service runs, so getRowCount and modifyCellValue need service to have run
	 * first.
	 */
	protected Object[] workItems = null;

	protected User loginUser = null;

	/**
	 * true sorts in descending sendtime order, newest first.
	 */
	protected boolean reverse = true;

	protected int titleSize;

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int index) {
		return "\ue5e5";
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		return workItems.length;
	}

	public String getType(int col) {
		// Column 0 is "link" and column 1 is "warning"; any other index throws
		// ArrayIndexOutOfBoundsException.
		String[] types = { "link", "warning" };
		return types[col];
	}

	public void setCondition(String condition) {

	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			Object[] objs = (Object[]) workItems[row];
			ActivityInstance activity = (ActivityInstance) objs[0];
			ProcessInstance process = (ProcessInstance) objs[1];
			if (col == 0) {
				Element e = (Element) ExtendElement.findElements(td, "type",
						"link").get(0);
				String onclick = e.getAttribute("onclick");
				// Inserts the id after every "activityID=" in the onclick template. For example,
				// "open('w?activityID=')" with id 42 becomes "open('w?activityID=42')".
				onclick = onclick.replaceAll("activityID=", "activityID="
						+ activity.getId());
				e.setAttribute("onclick", onclick);
				Element context = (Element) e
						.getElementsByTagName("context").item(0);
				String title = process.getTransfer().getSummery()[0];
				if (title == null)
					title = "Error";
				// A title of length titleSize or more is cut to titleSize - 3 chars plus "...".
				// With titleSize 20, a 25-char title becomes its first 17 chars followed by "...",
				// 20 chars in all.
				if (title.length() >= titleSize)
					title = title.substring(0, titleSize - 3) + "...";
				ExtendElement.replaceElementContext(context, doc
						.createTextNode(title));
			} else {
				TransferInstance ti = process.getTransfer();
				// Only form transfers can show an urgency icon; for other transfers the cell
				// template is left as is.
				if (ti instanceof FormTransferInstance) {
					FormTransferInstance fti = (FormTransferInstance) ti;
					Element e = (Element) ExtendElement.findElements(td,
							"type", "picaddress").get(0);
					String urgency = (String) fti.getAttributes()
							.get("urgency");
					if (urgency == null || urgency.equals(""))
						return;
					String addr = getIco(urgency);
					// An empty address means no row was found, so the icon keeps its template src.
					if (!addr.equals("")) {
						e.setAttribute("src", addr);
						e.setAttribute("title", urgency);
					}
				}
			}
		} catch (Exception e) {
			// Errors are printed per cell and swallowed, so one bad row does not stop the rest of
			// the table.
			e.printStackTrace();
		}
	}

	public void init(HttpServletRequest request) throws Exception {
		loginUser = (User) request.getSession().getAttribute("loginUser");
		Element e = component.getElement();
		// titlesize must parse as an integer, or init throws NumberFormatException.
		titleSize = Integer.parseInt(e.getAttribute("titlesize"));
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		workItems = ActivityManager.getWorkitemOfUser(loginUser).toArray();
		Arrays.sort(workItems, this.new WorkItemComparator(reverse));
		Document doc = component.getPage().getDocument();
		showRowCount(doc);
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

	private String getIco(String name) throws Exception {
		// quotes are doubled so the value stays a literal
		String[][] pic = DBTools
				.executeQueryWithTableHead("select pic from t_paramvalue where NAME = '"
						+ name.replace("'", "''") + "'");
		// The first row of the result is the header, so a length above 1 means at least one data
		// row exists.
		if (pic.length > 1) {
			Hashtable ht = DBTools.getAttributes(pic, 1);
			return (String) ht.get("pic");
		}
		return "";
	}

	/**
	 * Compares sendtime values as strings, so the result is lexical order rather than numeric or
	 * date order.
	 */
	class WorkItemComparator implements Comparator {
		private boolean reverse;

		public WorkItemComparator(boolean reverse) {
			this.reverse = reverse;
		}

		public int compare(Object o1, Object o2) {
			Object[] objs1 = (Object[]) o1;
			Object[] objs2 = (Object[]) o2;
			ActivityInstance a1 = (ActivityInstance) objs1[0];
			ActivityInstance a2 = (ActivityInstance) objs2[0];
			String t1 = (String) a1.getAttributes().get("sendtime");
			String t2 = (String) a2.getAttributes().get("sendtime");
			if (!reverse)
				return t1.compareTo(t2);
			else
				return t2.compareTo(t1);
		}

	}

	/**
	 * Writes the item count into the first count element of the component.
	 */
	public void showRowCount(Document doc) {
		String count = Integer.toString(workItems.length);
		Element e = (Element) component.getElement().getElementsByTagName(
				"count").item(0);
		ExtendElement.replaceElementContext(e, doc.createTextNode(count));
	}
}
