/*
 * Supplies a nine-column member table built from personal forum info entities, filling each cell
 * of the rendered HTML row by column index. service reloads all matching entities on each request
 * and narrows them with BSQuery when setCondition(Hashtable) has supplied conditions.
 * getColumnName and getType use parallel arrays, so columns 0 and 8 are spacers, 2 and 3 are links
 * and 7 is a detail link. modifyCellValue writes into the cells; columns 2 and 3 build text nodes
 * from the page document of the component passed to setComponent, so that call must come first.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.BSQuery;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MemberInfoTableModel extends HTMLBasicTableModel {

	protected LinkedList datas = new LinkedList();
	/**
	 * An empty map means no filtering; setCondition(Hashtable) replaces this field with the
	 * caller's own map object.
	 */
	protected Hashtable conditions = new Hashtable();

	private HTMLBasicComponent component;

	public void init( HttpServletRequest request) throws Exception {
	}
	public void service( HttpServletRequest request,  HttpServletResponse response) throws Exception {

		datas.clear();
		// The assignment swaps in a new list object, so a reference to the old list taken before
		// this call will not see the new rows.
		datas = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo","entitytype","personalforuminfo");
		if (conditions.size() > 0) {
			datas = (LinkedList) BSQuery.getSearchDatas(datas, conditions);
		}

	}
	public int getColumnCount() {
		return 9;
	}
	public String getColumnName(int index) {
		String[] cnames = { "", "昵　　称", "E-mail", "个人主页", "注册时间",
				"上次访问", "发　　帖", "", "" };
		// index must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException, and getType
		// has the same range.
		return cnames[index];
	}
	public int getRowCount() {

		return datas.size();
	}

	public String getType(int col) {

		String[] types = { "space", "td", "email", "url", "td", "td", "td",
				"detail", "space" };
		return types[col];
	}
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		Entity entity = (Entity) datas.get(row);
		String id = (String) entity.getAttributes().get("id");
		if (col == 1) {
			ExtendElement.replaceElementContext(td, doc
					.createTextNode((String) entity.getAttributes().get(
							"f_nickname")));
		} else if (col == 2) {
			Element element = (Element) ExtendElement.findElements(td, "type",
					"link").get(0);
			String email = (String) entity.getAttributes().get("f_email");
			element.setAttribute("href", "mailto:" + email);
			// Replaces the template link's first child with the address text, so the link must
			// already hold at least one child node.
			Node child = element.getChildNodes().item(0);
			element.removeChild(child);
			element.appendChild(component.getPage().getDocument()
					.createTextNode(email));
		} else if (col == 3) {
			Element element = (Element) ExtendElement.findElements(td, "type",
					"link").get(0);
			String homepage = (String) entity.getAttributes()
					.get("f_homepage");
			if(homepage!=null && !homepage.equals("")){
				if(homepage.indexOf("http://")==-1 && homepage.indexOf("https://")==-1){
					homepage = "http://"+homepage;
				}
			}
			element.setAttribute("href", homepage);
			Node child = element.getChildNodes().item(0);
			element.removeChild(child);
			element.appendChild(component.getPage().getDocument()
					.createTextNode(homepage));
		} else if (col == 4) {
			ExtendElement
					.replaceElementContext(td, doc.createTextNode((String) entity.getAttributes()
									.get("f_registertime")));
		} else if (col == 5) {
			ExtendElement.replaceElementContext(td, doc.createTextNode((String) entity.getAttributes()
							.get("f_lastvisittime")));
		} else if (col == 6) {
			ExtendElement.replaceElementContext(td, doc.createTextNode((String)entity.getAttributes().get("f_postcount")));
		} else if (col == 7) {
			LinkedList ls = ExtendElement.findElements(td, "type", "link");
			if (ls.size() > 0) {
				Element link = (Element) ls.get(0);
				String onclick = link.getAttribute("onclick");
				SimpleEntity member = (SimpleEntity) EntityManager
						.getInstance().getObject(id);
				String open = (String)member.getAttributes().get("f_isopen");
				// Only the one fixed value of f_isopen enables the detail link; null, empty or any
				// other value swaps in an alert and a matching title instead.
				if(open==null || open.equals("") || !open.equals("是")){
					link.setAttribute("onclick","alert('该会员的个人信息未公开')");
					link.setAttribute("title","该会员的个人信息未公开");
				}else{
					// Fills the template's id=#nodeid# placeholder with this row's id, so for id
					// "42" the onclick text id=#nodeid# becomes id=42.
					onclick = onclick.replaceAll("id=#nodeid#", "id=" + id);
					link.setAttribute("onclick", onclick);
				}
			}
		}
	}

	public void setCondition( String condition) {
	}

	public void setCondition( Hashtable ht) {
		conditions = ht;
	}

	public void setComponent( HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement( HTMLBasicComponent c) throws Exception {
	}
}
