/*
 * Builds the rows and columns of an HTML table component from stored entities. init takes the
 * parent id from the point parameter, reads column definitions from the show-marked elements of
 * the form template named by the component's form attribute, and picks the entity type. service
 * then applies selection actions, reloads and filters datas, saves serial numbers and sorts. The
 * renderer afterwards calls modifyCellValue for each cell, which fills values by column and
 * rewrites links, checkboxes and serial inputs with #name# placeholders taken from the row entity.
 * setComponent must be called before init, because init reads component.
 */
package com.syratra.baseadapter;

import com.telvalia.model.Condition;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.oa.FunctionColumn;
import com.syratra.oa.LookFilter;
import com.syratra.oa.Mail;
import com.syratra.oa.MoreDelete;
import com.syratra.resource.Resource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.Right;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The getCount, getContext, getMouseClick and getTools methods near the end read the same datas
 * list that the table rows use.
 */
public class HTMLBasicTableModel implements HTMLTableModelAdapter, FunctionColumn {
	public HTMLBasicComponent component = null;

	/**
	 * Id of the parent whose children are listed, taken from the point parameter; null means rows
	 * are listed by entity type alone. It is also substituted for #parentid# in links.
	 */
	protected String parentID;

	/**
	 * Rows in display order; each filtering step in initData assigns a new list rather than
	 * editing this one in place.
	 */
	protected List datas = new LinkedList();

	/**
	 * Column headings, parallel to enames, bsalign and elements: index i of each list describes
	 * the same template field.
	 */
	protected LinkedList cnames = new LinkedList();

	protected LinkedList elements = new LinkedList();

	protected String entityType;

	/**
	 * Entity attribute keys read for each data column.
	 */
	protected LinkedList enames = new LinkedList();

	/**
	 * Search criteria copied in by setCondition(Hashtable) and applied through
	 * BSQuery.getSearchDatas when not empty.
	 */
	protected Hashtable condition = new Hashtable();

	protected User loginUser = null;

	/**
	 * Requested alignment for each column; replace turns any value other than left, right or
	 * center into center.
	 */
	protected LinkedList bsalign = new LinkedList();

	/**
	 * Ids of the selected rows. deleteEntity toggles each id named in the request, and
	 * replaceCheckbox renders these ids as checked.
	 */
	protected LinkedList changed = new LinkedList();

	/**
	 * Optional LookFilter, built in setComponent from the component's filter attribute.
	 */
	private LookFilter filter;

	/**
	 * Form node of the named template; the columns come from it, and it is passed to the
	 * EntityManager queries.
	 */
	protected Element formElement;

	/**
	 * Columns are appended to the parallel lists, so calling init twice on one instance would
	 * duplicate every column.
	 */
	public void init(HttpServletRequest request) throws Exception {
		//如果parentID为null，则在后面要自动按照类型查询对象
		//否则查询parentID的子
		parentID = request.getParameter("point");

		// With no form attribute no columns are defined and cnames stays empty.
		formElement = getFormElement();
		if (formElement != null) {
			getTemplate(formElement);
		}

		// Must follow getFormElement only in the sense that both read component; the login user is
		// read from the session attribute loginUser.
		entityType = getEntityType(request);

		//加载登录用户
		loginUser = (User) request.getSession().getAttribute("loginUser");
	}

	/**
	 * A non-empty entitytype request parameter overrides the component's entitytype attribute; an
	 * empty parameter counts as absent.
	 */
	private String getEntityType(HttpServletRequest request) {
		String str = request.getParameter("entitytype");
		if (str == null || str.equals("")) {
			return component.getElement().getAttribute("entitytype");
		} else
			return str;
	}

	/**
	 * With row numbers on, a leading column is added, so 3 template columns give 4.
	 */
	public int getColumnCount() {
		if (hasRowNumber()) {
			return cnames.size() + 1;
		}
		return cnames.size();
	}

	/**
	 * Row numbers are on only when the rownumber attribute is the literal text rownumber.
	 */
	protected boolean hasRowNumber() {
		String rownumber = component.getElement().getAttribute("rownumber");
		if (rownumber != "" && rownumber.equals("rownumber")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With row numbering, index 0 is the row-number heading and index i maps to cnames[i-1]; an
	 * index past the last column returns an empty string rather than throwing.
	 */
	public String getColumnName(int index) {
		if (hasRowNumber()) {
			if (index == 0) {
				return "行号";
			} else if (index < cnames.size() + 1) {
				return (String) cnames.get(index - 1);
			} else {
				return "";
			}
		} else {
			if (index < cnames.size()) {
				return (String) cnames.get(index);
			} else {
				return "";
			}
		}
	}

	/**
	 * Unlike getColumnName, this index is not shifted for the row-number column.
	 */
	public String getColumnEname(int index) {
		if (index < enames.size()) {
			return (String) enames.get(index);
		} else {
			return "";
		}
	}

	public Object getDatas() {
		return datas;
	}

	public int getRowCount() {
		return datas.size();
	}

	/**
	 * Order matters: #loginuser# in condition is resolved first, then selection actions run
	 * against the datas left by the previous call (deleteEntity looks ids up there), then datas is
	 * reloaded, serial numbers are saved and rows are sorted. On a new instance datas is empty, so
	 * no delete can match.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Element e = component.getElement();
		String cond = e.getAttribute("condition");
		if (cond != null && !cond.equals("")) {
			// The resolved condition is written back to the element, so the placeholder is
			// replaced only once per element.
			int index = cond.indexOf("#loginuser#");
			if (index != -1) {
				String userid = loginUser.getID();
				cond = cond.replaceAll("#loginuser#", userid);
				e.setAttribute("condition", cond);
			}
		}
		//取得动作参数
		String action = request.getParameter("action");
		//删除指定实体对象
		deleteEntity(request, action, component);

		initData(request);
		if (action != null) {
			// Every request parameter name is tried as an entity id; only entities present in the
			// reloaded datas are updated.
			if (action.equals("serialnumber")) {
				Map map = request.getParameterMap();
				Iterator it = map.keySet().iterator();
				//进行序列号的更改
				insertSerialNumber(it, map);
			}
		}
		SortDatas();
	}

	/**
	 * @param request
	 * @throws Exception
	 */
	private void initData(HttpServletRequest request) throws Exception {
		// Each step narrows or replaces datas in turn: base query, search criteria, LookFilter,
		// condition attribute, resource rights, then the selectsearch dropdown.
		datas = getData(request);

		if (!condition.isEmpty()) {
			datas = (LinkedList) BSQuery.getSearchDatas(datas, condition);
		}
		if (filter != null) {
			datas = filter.filter(loginUser, component, datas, request);
		}

		String condition = component.getElement().getAttribute("condition");
		if (condition != null && !condition.equals("")) {
			//多个条件用;分隔
			filterByCondition(condition);
		}
		//若有datasource的属性，在做权限之后
		String source = component.getElement().getAttribute("datasource");
		// With datasource=true, the UniversalResourceEntity whose name equals the entity type is
		// looked up; only when exactly one matches are rows kept by the user's rights on it. Zero
		// or several matches leave datas as it is.
		if (source != null && source.equals("true")) {
			//若为true，用这个库和用户，取所有有权限的对象。
			//资源的名字跟实体类型名字相同
			LinkedList ls =
				EntityManager.getInstance().getObjects(
					"com.syratra.resource.UniversalResourceEntity",
					"name",
					entityType);
			if (ls.size() == 1) {
				Resource res = (Resource) ls.get(0);
				Collection con = ResourceTool.getUserRights(loginUser, res);
				//查得用户的所有权限
				datas = getRightDatas(con);
			}
		}

		// The dropdown search applies only when the page has exactly one element named
		// selectsearch.
		List l =
			ExtendElement.findElements(component.getPage().getElement(), "name", "selectsearch");
		//做下拉查询所需数据。
		if (l.size() != 1) {
			return;
		}
		Element elem = (Element) l.get(0);
		String condName = elem.getAttribute("condname");
		String allValue = elem.getAttribute("allvalue");
		String condValue = request.getParameter("selectsearch");
		// The filter is skipped when condname is unset, nothing was chosen, or the choice equals
		// the allvalue option.
		if (condName != null
			&& !condName.equals("")
			&& condValue != null
			&& !condValue.equals("")
			&& !condValue.equals(allValue)) {
			// Full-width spaces are removed and ordinary whitespace is trimmed before the query.
			condValue = condValue.replaceAll("　", "");
			condValue = condValue.trim();
			// getDatasByType queries SimpleEntity by condname=value and keeps only hits already in
			// datas, so this narrows the rows and never adds any.
			datas = getDatasByType(condName, condValue);
		}

	}

	/**
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private List getData(HttpServletRequest request) throws Exception {
		// Three cases: with a parent and a type, children of that type; with no parent, all
		// entities of the type; with a parent but no type, SimpleEntity children.
		List result;
		if (parentID == null) {
			parentID = request.getParameter("point");
		}
		if (parentID != null && entityType != null) {
			//指定了父对象，且指定了类型
			result =
				EntityManager.getInstance().getEntities(entityType, "parentid", parentID, formElement);
		} else {
			if (parentID == null) {
				//没有parentID，用type查询
				result = EntityManager.getInstance().getEntities(entityType, formElement);
			} else {
				//若没有type，但有parent，用SimpleEntity查询
				result =
					EntityManager.getInstance().getObjects(
						"com.syratra.baseadapter.SimpleEntity",
						"parentid",
						parentID);
			}
		}
		return result;
	}

	/**
	 * @param it
	 * @param map
	 * @throws Exception
	 */
	protected void insertSerialNumber(Iterator it, Map map) throws Exception {
		while (it.hasNext()) {
			String name = (String) it.next();
			Entity entity = (Entity) EntityManager.getInstance().getObject(name);
			//判断是否为当前datas中含有的entity
			if (datas.contains(entity)) {
				//存入序列号
				String value = ((String[]) map.get(name))[0];
				entity.getAttributes().put("f_serialnumber", value);
				entity.update();
			}
		}
	}

	/**
	 * @param name
	 * @param value
	 * @return
	 * @throws Exception
	 */
	protected LinkedList getDatasByType(String name, String value) throws Exception {
		LinkedList list = new LinkedList();
		Hashtable ht = new Hashtable();
		ht.put(name, value);
		LinkedList ls;
		ls =
			EntityManager.getInstance().getObjects(
				"com.syratra.baseadapter.SimpleEntity",
				ht);
		Iterator iter = ls.iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			if (datas.contains(item)) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * @param con
	 * @return
	 */
	private LinkedList getRightDatas(Collection con) {
		// Rows without f_organizationname are always kept; the others are kept only if some
		// right's type equals a RightType built from that organization name. A fresh iterator over
		// con is made for each row because getIsHasRight uses it up.
		LinkedList result = new LinkedList();
		Iterator iter = datas.iterator();
		while (iter.hasNext()) {
			Entity item = (Entity) iter.next();
			String orgName = (String) item.getAttributes().get("f_organizationname");

			Iterator it = con.iterator();
			//无单位的资源直接显示
			if (orgName == null) {
				result.add(item);
			} else {
				if (getIsHasRight(it, orgName)) {
					result.add(item);
				}
			}

		}
		return result;
	}

	/**
	 * @param iter
	 * @param name
	 * @return
	 */
	private boolean getIsHasRight(Iterator iter, String name) {
		// Returns at the first match; an empty collection gives false.
		while (iter.hasNext()) {
			Right right = (Right) iter.next();
			RightType rightType = new RightType(name);
			if (right.getType() != null && right.getType().equals(rightType)) {
				//这一单位有权限
				return true;
			}
		}
		return false;
	}

	/**
	 * 辅助查询，只保留满足全部条件的实体，条件之间用;分隔。
	 * 
	 * @param condition
	 */
	protected void filterByCondition(String condition) {
		// Builds a new list and then replaces datas, keeping the row order.
		Collection result = new LinkedList();
		Iterator it = datas.iterator();
		while (it.hasNext()) {
			Entity entity = (Entity) it.next();
			if (isTrues(entity, condition)) {
				result.add(entity);
			}
		}
		this.datas = (LinkedList) result;
	}

	/**
	 * @param condition
	 */
	public void setCondition(Hashtable condition) {
		// Entries are copied into the existing table, so later changes to the caller's map have no
		// effect here.
		this.condition.clear();
		this.condition.putAll(condition);
	}

	/**
	 * The string overload does nothing; criteria come only from the Hashtable overload.
	 */
	public void setCondition(String condition) {
	}

	/**
	 * @return
	 */
	public Hashtable getCondition() {
		return condition;
	}

	/**
	 * Returns td for columns within cnames and null beyond; unlike getColumnCount, the row-number
	 * column is not counted.
	 */
	public String getType(int col) {
		if (col < cnames.size()) {
			return "td";
		} else {
			return null;
		}
	}

	/**
	 * If the td has a conditionclass that rejects the row, the cell is blanked and nothing is
	 * filled; otherwise setCellValue fills it. Checked exceptions are rethrown wrapped in
	 * RuntimeException.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		try {
			Entity entity = getOneRow(row);
			//一些特殊处理
			if (cellDisplayProcess(td, doc, row, col, entity)) {
				return;
			}

			//标准单元格内容处理
			setCellValue(entity, td, doc, row, col);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * @param td
	 * @param doc
	 * @param row
	 * @param col
	 * @param entity
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public boolean cellDisplayProcess(Element td, Document doc, int row, int col, Entity entity)
		throws InstantiationException, IllegalAccessException, ClassNotFoundException, Exception {
		//处理单元格显示条件
		if (!hasCondition(td))
			return false;
		// The class named by conditionclass is loaded and instantiated for every such cell and
		// needs a public no-argument constructor. The method returns true only when it blanked the
		// cell with a full-width space.
		String conditionClassName = td.getAttribute("conditionclass");
		Condition condition = (Condition) Class.forName(conditionClassName).newInstance();
		if (!condition.isTrue(entity, td)) {
			ExtendElement.removeChilds(td);
			//删除内容
			ExtendElement.replaceElementContext(td, "　");
			return true;
		}
		return false;
	}

	/**
	 * @param entity
	 * @param td
	 * @param doc
	 * @param row
	 * @param col
	 * @throws Exception
	 */
	private void setCellValue(Entity entity, Element td, Document doc, int row, int col)
		throws Exception {
		// Column mapping with row numbers: col 0 shows row+1 (row 0 shows 1), cols 1..n use
		// template column col-1, and anything further only gets link and input rewriting through
		// replaceTD.
		if (hasRowNumber()) {
			if (col == 0) {
				//行号处理
				ExtendElement.replaceElementContext(td, doc.createTextNode((row + 1) + ""));
			} else if (col < cnames.size() + 1) {
				replace(entity, col - 1, td, doc);
			} else {
				replaceTD(td, entity);
			}
		} else {
			if (col < cnames.size()) {
				replace(entity, col, td, doc);
			} else {
				replaceTD(td, entity);
			}
		}
	}

	/**
	 * @param td
	 * @return
	 */
	private boolean hasCondition(Element td) {
		String condition = td.getAttribute("conditionclass");
		if (condition != null && !condition.equals("")) {
			return true;
		}
		return false;

	}

	/**
	 * @param entity
	 * @param col
	 * @param td
	 * @param doc
	 * @throws Exception
	 */
	protected void replace(Entity entity, int col, Element td, Document doc) throws Exception {
		// Placeholders in links and inputs are resolved first; then the first text context of td
		// is replaced by the attribute value.
		replaceTD(td, entity);
		String ename = (String) enames.get(col);
		// A missing attribute is shown as a full-width space, so the cell is not left empty.
		String showContent = (String) entity.getAttributes().get(ename);
		if (showContent == null)
			showContent = "　";
		// td must hold at least one text context; the align attribute is set on that context's
		// parent element.
		Node formNode = (Node) ExtendElement.findElementContext(td).get(0);

		Element parent = (Element) formNode.getParentNode();
		String tdalign = (String) bsalign.get(col);

		if (tdalign.equals("left") || tdalign.equals("right") || tdalign.equals("center")) {
			parent.setAttribute("align", tdalign);
		} else {
			parent.setAttribute("align", "center");
		}
		ExtendElement.replaceElementContext(td, doc.createTextNode(showContent));

	}

	/**
	 * @param row
	 * @return
	 */
	public Entity getOneRow(int row) {
		return (Entity) datas.get(row);
	}

	/**
	 * @param td
	 * @param entity
	 */
	protected void replaceTD(Element td, Entity entity) {
		//替换动作
		LinkedList nl = ExtendElement.findElements(td, "type", "link");
		// Only the first element with type=link is rewritten: its onclick always, and its href
		// only when one is present.
		if (nl.size() != 0) {
			Element link = (Element) nl.get(0);
			//执行这个内容，但有的时候是用href
			String onclick = link.getAttribute("onclick");

			onclick = replaceOnClick(entity, onclick);
			link.setAttribute("onclick", onclick);

			String href = link.getAttribute("href");
			if (href != null && !href.equals("")) {
				href = replaceOnClick(entity, href);
				link.setAttribute("href", href);
			}
		}
		// Likewise, only the first checkbox and the first serialnumber input are handled.
		nl = ExtendElement.findElements(td, "type", "checkbox");
		if (nl.size() != 0) {
			Element checkbox = (Element) nl.get(0);
			replaceCheckbox(checkbox, entity);
		}
		nl = ExtendElement.findElements(td, "serialnumber", "serialnumber");

		if (nl.size() != 0) {
			Element input = (Element) nl.get(0);
			//序列号的处理
			replaceSerialNumber(input, entity);
		}
		//条件判断
		String condition = td.getAttribute("condition");
		// A td condition list that fails for this row empties the cell, leaving a full-width
		// space.
		if (condition != null && !condition.equals("")) {
			//多个条件用;分隔
			if (!isTrues(entity, condition)) {
				ExtendElement.removeChilds(td);
				Text text = td.getOwnerDocument().createTextNode("　");
				td.appendChild(text);
			}
		}

	}

	/**
	 * @param input
	 * @param entity
	 */
	protected void replaceSerialNumber(Element input, Entity entity) {
		//id仅为标识
		String id = (String) entity.getAttributes().get("id");
		// The input is named by entity id, so insertSerialNumber can map the submitted value back
		// to its entity.
		input.setAttribute("name", id);
		String value = (String) entity.getAttributes().get("f_serialnumber");
		if (value == null || value.equals("")) {
			value = "";
		}

		input.setAttribute("value", value);
	}

	/**
	 * @param checkbox
	 * @param entity
	 */
	protected void replaceCheckbox(Element checkbox, Entity entity) {
		// Naming the checkbox by id ties it to the changed list, which decides whether it starts
		// checked.
		String id = (String) entity.getAttributes().get("id");
		checkbox.setAttribute("name", id);

		if (changed.contains(id)) {
			checkbox.setAttribute("checked", "checked");
		}

		String onclick = checkbox.getAttribute("onclick");
		if (onclick != null && !onclick.equals("")) {
			onclick = replaceOnClick(entity, onclick);
			checkbox.setAttribute("onclick", onclick);
		}
	}

	/**
	 * After splitting on #, the odd-indexed pieces are the names between # pairs. Example:
	 * doView('#f_title#') splits into doView(', f_title and '), and #f_title# is replaced by the
	 * escaped value. Names that are absent or null on the entity stay as #name#.
	 */
	protected String replaceParams(Entity entity, String onClick) {
		String[] sub = onClick.split("#");
		for (int i = 0; i < sub.length; i++) {
			if (i % 2 == 1) {
				String name = sub[i];
				if (entity.getAttributes().containsKey(name)) {
					String value = (String) entity.getAttributes().get(name);
					if (value != null) {
						// String.replace swaps every occurrence of the placeholder, not just the
						// first.
						onClick = onClick.replace("#" + name + "#", escapeScript(value));
					}
				}
			}
		}
		return onClick;
	}

	/**
	 * After the attribute placeholders, #nodeid# becomes the entity id and #parentid# the escaped
	 * parent id. Each occurrence of result is renamed to resultdarpent_ plus the component name,
	 * which is the parameter name deleteEntity reads.
	 */
	protected String replaceOnClick(Entity entity, String onClick) {
		onClick = replaceParams(entity, onClick);

		String id = (String) entity.getAttributes().get("id");

		onClick = onClick.replaceAll("#nodeid#", id);

		if (parentID != null) {
			onClick = onClick.replace("#parentid#", escapeScript(parentID));
		}

		//用来判断选择的
		int index = onClick.indexOf("result");

		if (index != -1) {
			onClick = onClick.replaceAll("result", "result" + "darpent_" + component.getName());
		}

		return onClick;

	}

	/**
	 * Escapes a value for a quoted script string in an attribute: backslash and both quote kinds
	 * get a backslash, line breaks become \n and \r, and angle brackets become \x3c and \x3e.
	 * Example: it's becomes it\'s.
	 */
	private static String escapeScript(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * 中间的;间隔每个条件
	 * 没有条件时为真
	 * @param entity
	 * @param condition
	 * @return
	 */
	protected boolean isTrues(Entity entity, String condition) {

		// Conditions are checked left to right and checking stops at the first false one, so later
		// condition methods are not invoked.
		LinkedList conditions = Tools.stringToLinkedList(condition, ';');
		Iterator it = conditions.iterator();

		while (it.hasNext()) {
			String cond = (String) it.next();

			if (!isTrue(entity, cond)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 以实体的方法名作为条件，通过反射调用，前缀!表示取反
	 * @param entity
	 * @param condition
	 */
	protected boolean isTrue(Entity entity, String condition) {
		// Example: !isRead calls isRead() and negates the result; check(x) calls check(String)
		// with x. Every argument is passed as a String, so the target method may declare only
		// String parameters and must return Boolean. A missing method or a wrong result type
		// surfaces as RuntimeException.
		try {
			Class[] param = {
		};
			Object[] o = {
		};
			Method m = null;
			int pos = condition.indexOf("(");
			if (pos != -1) {
				//有方法，带参数处理
				String params = condition.substring(pos + 1, condition.indexOf(")"));
				LinkedList ls = Tools.stringToLinkedList(params);
				Iterator iter = ls.iterator();
				param = new Class[ls.size()];
				o = new Object[ls.size()];
				int i = 0;
				while (iter.hasNext()) {
					String item = (String) iter.next();
					param[i] = item.getClass();
					o[i] = item;
					i++;
				}

				if (condition.startsWith("!")) {
					m = entity.getClass().getMethod(condition.substring(1, pos), param);
				} else {
					m = entity.getClass().getMethod(condition.substring(0, pos), param);
				}
			} else {
				//不带参数的处理
				if (condition.startsWith("!")) {
					m = entity.getClass().getMethod(condition.substring(1), param);
				} else {
					m = entity.getClass().getMethod(condition, param);
				}
			}
			// SimpleEntity rows get the login user set just before the call.
			if (entity instanceof SimpleEntity) {
				((SimpleEntity) entity).setLoginUser(loginUser);
			}
			Boolean b = (Boolean) m.invoke(entity, o);
			if (condition.startsWith("!")) {
				return !b.booleanValue();
			} else {
				return b.booleanValue();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Must be called before init; the filter class is instantiated here, once per call.
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
		filter = getFilter(component.getElement());
	}

	/**
	 * 更新页面元素，显示行数
	 *
	 * @param c
	 * @throws Exception
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		showRowCount();
	}

	/**
	 * 显示行数的方法
	 */
	public void showRowCount() {
		// The row count is written into the component's first count element, if there is one.
		String count = Integer.toString(datas.size());
		NodeList nl = component.getElement().getElementsByTagName("count");
		if (nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			ExtendElement.replaceElementContext(
				e,
				component.getElement().getOwnerDocument().createTextNode(count));
		}
	}

	/**
	 * 查找该控件元素form属性指定的模板中的form节点作为formElement,
	 * 元素没有form属性时返回null
	 * 
	 * @return Element
	 */
	private Element getFormElement() {
		try {
			Element formElement = component.getElement();
			String templatename = formElement.getAttribute("form");
			if (templatename != null && !templatename.equals("")) {
				Template t = TemplateManager.getInstance().getTemplateByName(templatename);
				Document document = t.getDocument();
				NodeList l = document.getElementsByTagName("form");
				// Only the first form node of the template is used; a template without one yields
				// null.
				return (Element) l.item(0);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 查找元素,填充enames、cnames和bsalign
	 *
	 * @param root
	 * @throws Exception
	 */
	private void getTemplate(Element root) throws Exception {
		// Each element with show=show becomes one column in document order; the four parallel
		// lists are appended together so their indexes stay aligned.
		LinkedList v = ExtendElement.findElements(root, "show", "show");
		Iterator iter = v.iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			enames.add(element.getAttribute("name"));
			cnames.add(element.getAttribute("cname"));
			bsalign.add(element.getAttribute("bsalign"));
			elements.add(element);
		}
	}

	/**
	 * 处理选中对象相关事件（删除、移动邮件）
	 *
	 * @param request
	 * @param action
	 * @param comp
	 * @throws Exception
	 */
	protected void deleteEntity(HttpServletRequest request, String action, HTMLBasicComponent comp)
		throws Exception {
			
		// The parameter name includes the component name, so several tables on one page keep
		// separate selections.
		String re = request.getParameter("resultdarpent_" + comp.getName());
			
		//每一项用逗号分隔，放到LinkedList里，已选中的取消选中，未选中的加入选中
		LinkedList v = Tools.stringToLinkedList(re);
		// Toggle example: with changed=[a], a request listing a and b leaves changed=[b].
		for (int i = 0; i < v.size(); i++) {
			if (changed.contains(v.get(i))) {
				changed.remove(v.get(i));
			} else {
				changed.add(v.get(i));
			}
		}
		// deletedmail passes only ids present in datas to MoreDelete, then clears the selection.
		if (action != null && changed.size() > 0 && action.equals("deletedmail")) { //删除邮件

			MoreDelete.getinstance().  deleteMailS(getListedIDs(changed));
			//删除后要清除内容
			changed.clear();
		}
		// deleteselected deletes the listed entities, skipping ids no longer listed, then clears
		// the selection.
		if (action != null && changed.size() > 0 && action.equals("deleteselected")) {
			deleteEntities(changed);
			changed.clear();
		}
		// mailchange moves the mails but keeps the selection.
		if (action != null && changed.size() > 0 && action.equals("mailchange")) {
			String name = request.getParameter("selectfolder");
			if (name != null && !name.equals("请选择文件夹")) {
				moveMail(getListedIDs(changed), name);
			}
		}
	}

	/**
	 * 只保留当前列表数据中存在的对象id
	 * @param ids
	 * @return LinkedList
	 */
	private LinkedList getListedIDs(List ids) {
		LinkedList result = new LinkedList();
		Iterator iter = ids.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			if (getEntity(id) != null) {
				result.add(id);
			}
		}
		return result;
	}

	/**
	 * @param ids
	 */
	private void deleteEntities(List ids) {
		// The first failing delete ends the loop, so later ids are not deleted and the selection
		// is not cleared.
		Iterator iter = ids.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			Entity e = getEntity(id);
			if (e == null) {
				continue;
			}
			try {
				e.delete();
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
		}
	}

	/**
	 * @param id
	 * @return
	 */
	private Entity getEntity(String id) {
		// Linear search of the current rows by getID; returns null when the id is not listed.
		Iterator iter = datas.iterator();
		while (iter.hasNext()) {
			Entity e = (Entity) iter.next();
			if (e.getID().equals(id)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * 将被选邮件移动到指定文件夹 
	 * @param changed
	 * @param name
	 * @throws Exception 
	 */
	private void moveMail(LinkedList changed, String name) throws Exception {
		// Each id is loaded and cast to Mail.
		Iterator iter = changed.iterator();
		while (iter.hasNext()) {
			String item = (String) iter.next();
			Mail mail = (Mail) EntityManager.getInstance().getObject(item);
			String box = "";
			
			// Four fixed folder names map to the inbox, sendbox, draft and trash keys; any other
			// name leaves the mail unchanged.
			if(name.equals("收件箱")){
				box = "inbox";
			}else if(name.equals("发件箱")){
				box = "sendbox";
			}else if(name.equals("草稿箱")){
				box="draft";
			}else if(name.equals("垃圾箱")){
				box = "trash";
			}
			if(!box.equals("")){
				mail.getAttributes().put("f_foldername", box);
				mail.update();
			}
				 
		}
	}
	/**
	 * 处理排序,datas中实体类型可能有所不同
	 */
	public void SortDatas() {
		// With orderbyname, rows are sorted by that attribute; otherwise desc just reverses the
		// loaded order. The comparator matches order case-insensitively, but the reverse branch
		// needs exactly desc.
		String orderByName = component.getElement().getAttribute("orderbyname");
		String order = component.getElement().getAttribute("order");
		if (orderByName != null && !orderByName.equals("")) {
			Collections.sort(datas, new ComparatorByName(orderByName, order));
		} else {
			if (order.equals("desc")) {
				Collections.reverse(datas);
			}
		}

	}

	/**
	 * Missing values compare as empty strings, so they sort first in ascending order. Comparison
	 * is by string, so 10 sorts before 9.
	 */
	class ComparatorByName implements Comparator {
		String fieldName = null;
		String orderName = null;

		public ComparatorByName(String orderByName, String order) {
			fieldName = orderByName;
			orderName = order.toLowerCase();

		}

		public int compare(Object o1, Object o2) {
			Entity e1 = (Entity) o1;
			Entity e2 = (Entity) o2;
			String s1 = (String) e1.getAttributes().get(fieldName);
			String s2 = (String) e2.getAttributes().get(fieldName);
			if (s1 == null) {
				s1 = "";
			}
			if (s2 == null) {
				s2 = "";
			}

			if (orderName.equals("desc")) {
				// Negating the ascending result gives descending order; Collections.sort is
				// stable, so equal keys keep their loaded order.
				return 0 - s1.compareTo(s2);
			} else {
				return s1.compareTo(s2);
			}
		}
	}

	public int getCount() {
		return datas.size();
	}

	public String getContext(int row) {
		return datas.get(row).toString();
	}

	/**
	 * Returns the same fixed script for every row.
	 */
	public String getMouseClick(int row) {
		return "alert('ok')";
	}

	public List getTools(int row) {

		return new LinkedList();
	}

	/**
	 * 获得过滤器。
	 *
	 * @param e
	 * @return LookFilter
	 */
	private LookFilter getFilter(Element e) {
		// The class must implement LookFilter and have a public no-argument constructor; load
		// failures are rethrown unchecked.
		String cname = e.getAttribute("filter");
		if (cname != null && !cname.equals("")) {
			try {
				return (LookFilter) Class.forName(cname).newInstance();
			} catch (InstantiationException e1) {
				throw new RuntimeException(e1);
			} catch (IllegalAccessException e1) {
				throw new RuntimeException(e1);
			} catch (ClassNotFoundException e1) {
				throw new RuntimeException(e1);
			}

		} else {
			return null;
		}
	}

	/**
	 * Returns the live selection list, not a copy.
	 */
	public Collection getChanged() {
		return changed;
	}
	
	/**
	 * 取得name的值为value的Entity
	 * @param name
	 * @param value
	 * @return Entity
	 */
	protected Entity getEntity(String name, String value) {
		// Returns the first row in display order whose attribute equals value; null attributes
		// never match.
		Iterator iter = datas.iterator();
		while (iter.hasNext()) {
			Entity entity = (Entity) iter.next();
			String eValue = (String) entity.getAttributes().get(name);
			if (eValue != null && eValue.equals(value)) {
				return entity;
			}
		}
		return null;
	}

}
