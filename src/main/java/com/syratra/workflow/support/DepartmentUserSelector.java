/*
 * Table model that lists the login user's department colleagues with department path, name and a
 * checkbox, for choosing workflow actors over several requests. service reloads the colleagues and
 * toggles each posted user ID in the pending changed list. On a real submit it joins that list
 * with commas and passes it to setResult, which fills selectorUsers through
 * WorkFlowHelper.setWeituoPerson. service also runs a fuzzy name search through the page's search
 * component; modifyCellValue then bolds names that match and pre-checks pending IDs. setComponent
 * must be called before service.
 */
package com.syratra.workflow.support;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.oa.ConditionGenerator;
import com.syratra.resource.Resource;
import com.syratra.user.Organization;
import com.syratra.user.User;
import com.syratra.util.WorkFlowHelper;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActorSelector;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DepartmentUserSelector implements ActorSelector, Serializable,
		HTMLTableModel {
	private static final long serialVersionUID = 3138138693960990546L;

	/**
	 * 数据
	 */
	private LinkedList searchResult = new LinkedList();

	/**
	 * Replaced on every service call by the session user's same-department list; row indexes in
	 * getRowCount and modifyCellValue follow its order.
	 */
	private LinkedList users = new LinkedList();

	/**
	 * User IDs that are ticked but not yet submitted; posting an ID that is already here removes
	 * it, so a second tick cancels the first.
	 */
	private LinkedList changed = new LinkedList();

	/**
	 * The committed result; getResult returns this same list object.
	 */
	private LinkedList selectorUsers = new LinkedList();

	private ActivityDef activityDef = null;

	private HTMLBasicComponent component = null;

	public void init(HttpServletRequest request) throws Exception {
	}

	public boolean isAffirm() {
		return true;
	}

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int index) {
		// Column 0 and column 4 are spacers, 1 is the department path, 2 the name and 3 the
		// checkbox, matching getType.
		String[] cnames = { "", "所属部门", "姓    名", "", "" };
		return cnames[index];
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public void setCondition(String condition) {
	}

	public int getRowCount() {
		return users.size();
	}

	public String getType(int col) {
		String[] types = { "space", "td", "td", "check", "space" };
		return types[col];
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) {
		// A User must be stored in the session under loginUser.
		User u = (User) request.getSession().getAttribute("loginUser");
		users = u.getSameDepUsers();

		// 查找该选择人员是否已在该列表中
		String res = request.getParameter("resultdarpent_"
				+ component.getName());
		// Toggle example: posted IDs a and b with changed holding only b leave changed as [a].
		LinkedList v = Tools.stringToLinkedList(res);
		for (int i = 0; i < v.size(); i++) {
			if (changed.contains(v.get(i))) {
				changed.remove(v.get(i));
			} else {
				changed.add(v.get(i));
			}
		}

		// A commit needs reallysubmit equal to reall and at least one pending ID; the pending list
		// is then emptied for the next round.
		String reallsubmit = request.getParameter("reallysubmit");
		if (reallsubmit != null && changed.size() > 0
				&& reallsubmit.equals("reall")) {
			setResult(LinkedListTostring(changed));
			changed.clear();
		}
		String action = request.getParameter("issearch_"
				+ component.getElement().getAttribute("searchComp"));
		// Cleared on every request, so bold highlighting shows only in the response to a search.
		searchResult.clear();
		if (action != null && action.equals("search")) {
			ConditionGenerator gg = getConditionGenerator();
			if (gg == null)
				return;
			Hashtable conditionts = gg.getConditons();
			// A missing or empty condition table shows an alert and leaves the search result
			// empty.
			if (conditionts == null || conditionts.size() == 0) {
				component.getPage().showMessage("alert('您未输入查询条件!')");
				return;
			}
			String userName = (String) conditionts.get("user");
			searchResult = EntityManager.getInstance()
					.getUserFromCnameWithBlurSearch(userName);
		}
	}

	public void modifyCellValue(Element td, Document doc, int row, int col) {
		User user = (User) users.get(row);
		if (col == 1) { // 所属部门
			String path = getUserPath(user);
			if (path == null)
				path = "";
			ExtendElement.replaceElementContext(td,
					doc.createTextNode(path));
		} else if (col == 2) { // 姓名
			Text content = doc.createTextNode(getUserNameAndAddIsout(user));
			ExtendElement.replaceElementContext(td, content);
			if (isInSearchResult(user)) {
				Element strong = td.getOwnerDocument().createElement("strong");
				Element contentParent = (Element) content.getParentNode();
				contentParent.removeChild(content);
				contentParent.appendChild(strong);
				strong.appendChild(content);
			}
		} else if (col == 3) { // CHECKBOX
			LinkedList choices = ExtendElement.findElements(td,
					"choice", "true");
			// The cell template must contain an element with choice="true"; its name is set to the
			// user's ID, so the posted checkbox names the user.
			Element e = (Element) choices.get(0);
			String str = e.getAttribute("name");
			str = str.replaceAll(str, user.getID());
			e.setAttribute("name", str);
			if (changed.contains(user.getID())) {
				e.setAttribute("checked", "checked");
			}
		}
	}

	protected String getUserNameAndAddIsout(User user) {
		String text = (String) user.getAttributes().get("f_isout");
		if (text != null && text.equals("是"))
			return user.getAttributes().get("name") + "【外出】";
		return (String) user.getAttributes().get("name");
	}

	public LinkedList getResult() {
		return selectorUsers;
	}

	public void setActivityDef(ActivityDef def) {
		activityDef = def;
	}

	public ActivityDef getActivityDef() {
		return activityDef;
	}

	public JPanel getTemplatePanel() {
		return null;
	}

	public void save() {
	}

	public void refresh() {
	}

	public Element toXMLElement(Document doc) {
		return null;
	}

	public void fromXMLElement(Element e) {
	}

	public void setResult(String result) {
		WorkFlowHelper.setWeituoPerson(activityDef, result, selectorUsers);
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * Joins items with commas and drops the trailing comma: [a, b] gives a,b and an empty list
	 * gives an empty string.
	 */
	public String LinkedListTostring(LinkedList v) {
		String end = "";
		for (int i = 0; i < v.size(); i++)
			end += v.get(i) + ",";
		if (!end.equals(""))
			end = end.substring(0, end.length() - 1);
		return end;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

	private ConditionGenerator getConditionGenerator() {
		ConditionGenerator result = null;
		String search = component.getElement().getAttribute("searchComp");
		if (search == null || search.equals("")) {
			return null;
		}
		// Finds the page element whose name equals searchComp, then reads its component attribute
		// as the class name to look for; only the first match is used.
		LinkedList temp = ExtendElement.findElements(component.getPage()
				.getElement(), "name", search);
		String name = ((Element) temp.get(0)).getAttribute("component");
		result = getConditionGenerator(name);

		return result;
	}

	private ConditionGenerator getConditionGenerator(String className) {
		ConditionGenerator result = null;
		Iterator iter = component.getParent().getChildrenComponents();
		while (iter.hasNext()) {
			HTMLBasicComponent hbs = (HTMLBasicComponent) iter.next();
			// Matches by exact runtime class name among the parent's child components; if several
			// match, the last one wins, and none gives null.
			if (hbs.getClass().getName().equals(className)) {
				result = (ConditionGenerator) hbs;
			}
		}

		return result;
	}

	private boolean isInSearchResult(User user) {
		if (searchResult == null || searchResult.size() <= 0)
			return false;
		if (searchResult.contains(user))
			return true;
		return false;
	}

	private String getUserPath(User user) {
		String result = "";
		LinkedList list = user.getParents();
		// Walks the parents from last to first and joins organization names with dots: parents
		// [Sales, Head] give Head.Sales.
		for (int i = list.size() - 1; i >= 0; i--) {
			Resource resource = (Resource) list.get(i);
			if (resource instanceof Organization
					&& resource.getAttributes().get("name") != null) {
				if (!result.equals(""))
					result += ".";
				result += resource.getAttributes().get("name");
			}
		}
		return result;
	}

	public boolean canAutoSelect() {
		return false;
	}
}
