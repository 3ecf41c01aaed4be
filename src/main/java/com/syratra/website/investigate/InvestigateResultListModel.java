/*
 * Shows a poll's results and records a vote in the same request. init reads "columnid" and the
 * chosen item id from "result", increments that item's count and loads the column's items. Each
 * row then shows content, count, percentage and a bar sized by the percentage. The last counting
 * session sits in a static field shared by every instance and guarded by a class lock.
 */
package com.syratra.website.investigate;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.website.Column;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InvestigateResultListModel extends InvestigateItemListModel {

	/**
	 * Session of the last counted vote across all requests; null until the first vote.
	 */
	private static HttpSession session = null;

	public void init(HttpServletRequest request) throws Exception {
		String columnID = request.getParameter("columnid");
		column = (Column) EntityManager.getInstance().getObject(columnID);
		this.investigate.addAll(column.getInvestigate());
		String result = request.getParameter("result");

		// count a vote only if it comes from a session other than the last voting one
		synchronized (InvestigateResultListModel.class) {
		// Example: session A votes and is counted; another vote from A is ignored until session B
		// votes, after which A counts again.
		if (session != null) {
			if (!request.getSession().getId().equals(session.getId())) {
				if (result != null && !result.equals("")) {
					// An id not among the column's items is ignored and leaves the stored session
					// unchanged.
					InvestigateItem investigate = findColumnItem(result);
					if (investigate != null) {
						session = request.getSession();
						investigate.increase();
					}
				}
			}
		} else {
			if (result != null && !result.equals("")) {
				InvestigateItem investigate = findColumnItem(result);
				if (investigate != null) {
					session = request.getSession();
					investigate.increase();
				}
			}
		}
		}
	}

	/**
	 * Searches the column's live collection, not the snapshot, matching ids by string equality.
	 */
	private InvestigateItem findColumnItem(String id) {
		Iterator iter = column.getInvestigate().iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			if (item instanceof InvestigateItem
					&& id.equals(((InvestigateItem) item).getID())) {
				return (InvestigateItem) item;
			}
		}
		return null;
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {

		InvestigateItem investigate = (InvestigateItem) ((LinkedList) this.investigate)
				.get(row);

		try {
			if (col == 0) {

				String content = investigate.getContent();
				ExtendElement.replaceElementContext(td, doc
						.createTextNode(content));

			} else if (col == 1) {

				ExtendElement.replaceElementContext(td, doc
						.createTextNode((String) investigate.getAttributes()
								.get("count")));

			} else if (col == 2) {

				ExtendElement.replaceElementContext(td, doc
						.createTextNode(investigate.getPersent()));

			} else if (col == 3) {

				Element table = (Element) td.getElementsByTagName("table")
						.item(0);
				String persent = investigate.getPersent() ;
				if(persent.indexOf(".") != -1){
				    persent = persent.substring(0 , persent.indexOf(".")) ;
				}
				// The bar table's width follows the item's percentage, so its length shows the
				// vote share.
				table.setAttribute("width", persent+"%") ;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getType(int col) {
		if (col == 3) {
			return "color";
		} else {
			return "td";
		}
	}

	public String getColumnName(int index) {
		if (index == 0) {
			return (String) this.column.getAttributes().get("description");
		} else if (index == 1) {
			return "投票人数";
		} else if (index == 2) {
			return "投票百分比";
		} else {
			return "\ue5e5";
		}
	}

	public void updatePageElement(HTMLBasicComponent component)
			throws Exception {

	}
    
	/**
	 * Four columns whatever the edit right, matching the four cases in modifyCellValue and
	 * getType.
	 */
	public int getColumnCount(){
		return 4 ;
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response)  throws Exception {
		// do nothings
	}
}
