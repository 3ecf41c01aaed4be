/*
 * Shows one liuyan message row, chosen by the request id, with its replies from liuyanreplays, and
 * records a new reply when one is posted. init fills the titles and contents elements, then
 * detaches the replies template into replaysTable and keeps its container in RC. service and
 * replace rely on these fields and on parentid, so init must run first. service saves a non-empty
 * content parameter as a reply row before replace rebuilds the list from the table, so the new
 * reply shows at once.
 */
package com.syratra.website;

import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLDBFormModel;
import com.syratra.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReplayFormModel extends HTMLDBFormModel {

	private String parentid = "";

	/**
	 * Container element whose children are emptied and rebuilt on each replace call.
	 */
	private Element RC = null;

	/**
	 * Detached copy of the replies template, filled and cloned once per reply row.
	 */
	private Element replaysTable = null;

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		if (parentid != null)
			parentid = request.getParameter("id");
		// the id is put straight into SQL, so only numeric ids are accepted
		if (parentid != null && !parentid.matches("-?\\d+"))
			throw new IllegalArgumentException("invalid id");
		String preObjectMessage = "select * from liuyan where id =" + parentid;
		String[][] message = DBTools.executeQueryWithTableHead(preObjectMessage);
		// Row 0 of the result is the header, so row 1 is the message itself.
		Hashtable ht = DBTools.getAttributes(message, 1);
		String content = (String)ht.get("shuoming");
		String title = (String)ht.get("name");
		Document doc = component.getPage().getDocument();
		Element titlesElement = (Element)component.getElement().getElementsByTagName("titles").item(0);
		Element contentsElement = (Element)component.getElement().getElementsByTagName("contents").item(0);
		ExtendElement.replaceElementContext(titlesElement, doc.createTextNode(title));
		ExtendElement.replaceElementContext(contentsElement, doc.createTextNode(content));
		RC = (Element)component.getElement().getElementsByTagName("replayscontent").item(0);
		Element replaysTabletemp = (Element)ExtendElement.findElements(RC, "type", "replays").get(0);
		// The clone is kept before the original is removed from the page, so the template never
		// renders on its own and stays available for every reply.
		replaysTable = (Element)replaysTabletemp.cloneNode(true);
		replaysTabletemp.getParentNode().removeChild(replaysTabletemp);
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User u = (User)request.getSession().getAttribute("loginUser");
		String userName = (String)u.getAttributes().get("name");
		if (userName != null && userName.equals("过客")) {
			Element textarea = (Element)ExtendElement.findElements(component.getElement(), "type", "loginuser").get(0);
			textarea.getParentNode().removeChild(textarea);
		}
		String replaycontents = request.getParameter("content");
		// Formatted with the JVM's default locale and style, and stored as text in the time
		// column.
		String t = SimpleDateFormat.getDateTimeInstance().format(new Date());
		if (replaycontents != null && !replaycontents.equals("")) {
			Hashtable ht = new Hashtable();
			ht.put("id", Integer.toString(SequenceFind.getID()));
			ht.put("parentid", parentid);
			ht.put("user", userName);
			ht.put("time", t);
			ht.put("content", replaycontents);
			DBTools.insert("liuyanreplays", ht);
		}

		replace();
	}

	private void replace() throws Exception {
		Document doc = component.getPage().getDocument();
		String preSql = "select * from liuyanreplays where parentid = '" + parentid + "'";
		String[][] replaysStr = DBTools.executeQueryWithTableHead(preSql);
		NodeList childlist = RC.getChildNodes();
		// The child list is live, so removing item 0 each time empties it; with three children the
		// loop runs three times.
		while (childlist.getLength() > 0) {
			Node node = childlist.item(0);
			RC.removeChild(node);
		}
		// Starts at 1 to skip the header row.
		for (int i = 1; i < replaysStr.length; i++) {
			Hashtable hashtable = DBTools.getAttributes(replaysStr, i);
			String userName = (String)hashtable.get("user");
			String time = (String)hashtable.get("time");
			String repalyContent = (String)hashtable.get("content");
			Element username = (Element)replaysTable.getElementsByTagName("user").item(0);
			Element timeE = (Element)replaysTable.getElementsByTagName("time").item(0);
			Element c = (Element)replaysTable.getElementsByTagName("contents").item(0);
			ExtendElement.replaceElementContext(username, doc.createTextNode(userName));
			ExtendElement.replaceElementContext(timeE, doc.createTextNode(time));
			ExtendElement.replaceElementContext(c, doc.createTextNode(repalyContent));
			// Each clone copies the values set just above, so every appended row keeps its own
			// reply even though the template is overwritten on the next pass.
			RC.appendChild(replaysTable.cloneNode(true));
			RC.appendChild(doc.createElement("br"));
		}
	}
}
