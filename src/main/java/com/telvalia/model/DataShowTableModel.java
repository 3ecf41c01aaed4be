/*
 * Abstract base for an HTML table model that holds rows as Hashtables keyed by field name and
 * fills the cells of a table described by XML elements. init builds the column list from the
 * td/span elements of the head row's template, so it needs setComponent to have run first. service
 * loads rows through the subclass's setDatas, evaluates head span expressions into every row,
 * computes page totals over the range given by loadData, and resets or restores the row selection
 * from the request. The per-cell callbacks read the shared datas, columns, addups and selected
 * state. updatePageElement writes the selection back into the page's result element as
 * comma-joined row indexes, which setSelected reads on the next request.
 */
package com.telvalia.model;

import com.telvalia.component.format.FormatFactory;
import com.telvalia.model.table.tdprocessor.TdProcessor;
import com.telvalia.util.ComponentHelper;
import com.telvalia.util.ExpressionHelper;
import com.telvalia.util.StringHelper;
import com.telvalia.util.ThreadLocals;
import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.AddupModel;
import com.syratra.baseadapter.SumModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLLazyTable;
import com.syratra.htmlcomponent.HTMLTableComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.htmlcomponent.SpecialCellsModel;
import com.syratra.tools.XMLTool;
import com.syratra.user.User;

import java.util.ArrayList;
import java.util.HashMap;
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

public abstract class DataShowTableModel
		implements HTMLTableModel, AddupModel,SumModel, HTMLLazyTable, SpecialCellsModel {
	/**
	 * Set by setComponent and read by init, getColumns, expressions and completeDatas;
	 * completeDatas casts it to HTMLTableComponent.
	 */
	protected HTMLBasicComponent component = null;
	/**
	 * One Column per td of the head template, in document order, so the col index passed to the
	 * cell callbacks indexes this list.
	 */
	protected List columns = new ArrayList();
	/**
	 * One Hashtable per row mapping field name to String value; subclasses fill it in setDatas,
	 * and getValue can add named results to a row.
	 */
	protected List datas = new LinkedList();
	// 从第几行到第几行开始汇总,当前页面的汇总可以算出来，所有页面的汇总只能直接从sql中查询
	private int start, end;
	// 汇总值
	private Map addups = new HashMap();
	// 保存链接元素原始的属性值，避免在disposeLinkElement()中重复替换
	private Map subParams = new HashMap();
	// 含有(0-n),分别标记行数序号 
	private List selected = new LinkedList();
	/**
	 * Read from the component's allornull attribute in init: "all" selects every row and "null"
	 * clears the selection on first display, search or refresh; any other value leaves the
	 * selection empty there and falls through to the result parameter.
	 */
	private String allOrNull = new String();

	/**
	 * Columns are read first; both lines dereference component, so setComponent must already have
	 * been called.
	 */
	public void init(HttpServletRequest request) throws Exception {
		columns = getColumns();
		//根据配置项 allornull 的值(all/null)，判断初始化情况
		allOrNull = component.getElement().getAttribute("allornull");
	}

	/**
	 * row is a zero-based index into datas; an index outside the list throws from List.get.
	 */
	protected Hashtable getRowData(int row) {
		return (Hashtable) datas.get(row);
	}

	//  取对应data中的值，并可根据field/expression属性修改data中的值
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		// The value is formatted twice, first with the span's own format inside getValue and then
		// with the td's format.
		Hashtable data = getRowData(row);
		// 列节点
		Column column = (Column) columns.get(col);
		String field = column.field;
		// getColumns stores span.getAttribute("field"), which DOM returns as an empty string when
		// the attribute is missing, so field is null only when the template td has no span; such
		// columns get an empty cell.
		if (field != null) {
			Element elem = column.element;
			String value = getValue(data, elem, field);
			//设置单元格内容
			value = FormatFactory.getInstance().format(value, td);
            ExtendElement.replaceElementContext(td, value);
		}else{
            ExtendElement.replaceElementContext(td, "");
		}
	}

	/**
	 * 获取值或表达式的值
	 */
	public String getValue(Hashtable data, Element element, String field) {
		// The field value can be null if the row has no such key; an expression result replaces it
		// only when non-empty, so an expression yielding nothing keeps the raw field value.
		String value = "";
		// 如果有字段
		if (field != null && data != null) {
            value = (String) data.get(field);
		}
		// 如果需要表达式计算
		if (element.hasAttribute("expression")) {
            User user = (User)ThreadLocals.loginUser.get();
			// 以当前登录用户计算表达式的值
			String exvalue = ExpressionHelper.getExpressionValue(element, data, user, component);
            if (!(exvalue == null || exvalue.equals(""))) {
                    value = exvalue;
            }
		}
		// 如果有谓词，格式化结果
		value = FormatFactory.getInstance().format(value, element);
		// 如果有名字，就把结果放到hashtable里去
		String name = element.getAttribute("name");
		// Storing the result under the element's name lets later expressions and the sum methods
		// read a computed column from the same row; empty results are not stored.
		if (name != null && !name.equals("")) {
			if (value != null && !value.equals("")) {
				data.put(name, value);
			}
		}
		return value;
	}

	/**
	 * Order matters: completeDatas needs the rows from setDatas, disposeAddup may sum values
	 * completeDatas wrote, and the "all" selection counts datas after it is loaded.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 设置数据库字段
		setDatas(request);
		// 若datas里已经有了数据，则补充data的数据
		completeDatas();
		// 处理合计
		disposeAddup();
		//设定选中的数据(datas中的数据选中状态)，按照全选、不选、之前状态 
		setSelected(request);
	}

	// 根据配置项allorNull设定selected的值
	private void setSelected(HttpServletRequest request) {
		String action = request.getParameter("action");
		// 如果没有action(显示首页)或为查询,则按照一开始对allOrNull的设定来进行选择,但是toggle按钮除外(toggle按钮的选择状态只跟用户操作有关)
		if ((action == null || action.equals("search") || action.equals("refresh"))) {
			if (selected != null && !selected.isEmpty()) {
				selected.clear();
			}
			if (allOrNull == null)
				return;
			// With 3 rows the selection becomes "0", "1", "2".
			if (allOrNull.equals("all") && datas != null) {
				for (int i = 0; i < datas.size(); i++) {
					selected.add(Integer.toString(i));
				}
				return;
			}
			if (allOrNull.equals("null")) {
				selected = new LinkedList();
				return;
			}
		}
		// 设置已选中的
		String select = request.getParameter("result");
		// result carries comma-separated row indexes as written by updatePageElement; with
		// batchselect on the component the new list is merged into the current selection instead
		// of replacing it.
		if (select != null) {
			// 如果sảlect中的内容是不连续的,需要先讲select中不连续的部分减掉
			if ( component.getElement().hasAttribute("batchselect")) {
				batchSelect(select);
				return;
			}
			selected = StringHelper.getStrings(select, ",");
			return;
		}
	}
	//将select中未被选择的项删除
	private void batchSelect(String select) {
		// Only the sizes of the two lists are compared; equal sizes leave the selection unchanged.
		if (selected == null ||select == null||select.equals(""))
			return;
		// 获得选中的行标
		List nSelect = StringHelper.getStrings(select, ",");
		//大小相等无需处理
		if (nSelect.size() == selected.size()) {
			return;
		}
		//有新增的,之前最后一个选中的后面的更新
		if (nSelect.size() > selected.size()) {
			// With an empty selection get(-1) throws and is ignored, so oLast stays -1 and filling
			// starts at row 0. Example: selection "0","1" and result "0,1,2,3" give oLast 1, nLast
			// 3, and "2","3" are added.
			int oLast = -1;
			try {
				oLast = Integer
						.parseInt((String) selected.get(selected.size() - 1));
			} catch (Exception e) {
			}
			// The last entry of result must be numeric, otherwise NumberFormatException
			// propagates.
			int nLast = Integer.parseInt((String) nSelect.get(nSelect.size() - 1));
			for (int i = oLast + 1; i <= nLast; i++) {
				selected.add(i+"");
			}
			return;
		}
		//如果之前(listatle JS中)取消了中间的一个,从该项的位置到最后,每一项后移一个
		for (int i = 0; i < nSelect.size() ; i++) {
			//每一项如果不比当前位置大,则需要删除该项,之后的每一项会移动一个位(如果移动后的位置有项,不需要修改,减去一个就是当前的位置)
			String value = (String)nSelect.get(i);
			if(!value.equals(i+"")) {
				selected.remove(value);
			}
		}
		// The int argument makes this remove by position, unlike remove(value) above which removes
		// by string value.
		selected.remove(selected.size() - 1);
		
	}

	/**
	 * 获取数据
	 */
	protected void setDatas(HttpServletRequest request) throws Exception {
	};

	/*
	 * 补充data 如果head中有span表达式，则更新datas中的对应值 敢为假如不更新datas，由于每次获取的Hastable不是datas中对应的数据
	 * 后面datas的值更新也无法使的总体更新成功
	 */
	private void completeDatas() {
		// Only the first span of each head td is examined; its expression is run with a null field
		// for every row so that a named expression writes its result into each row Hashtable.
		Element head = ((HTMLTableComponent)component).getHeadElement();
		if (head == null)
			return;
		NodeList nodes = head.getElementsByTagName("td");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element td = (Element) nodes.item(i);
			Element span = (Element) td.getElementsByTagName("span").item(0);
			if(span == null) {//若不存在，返回后获得的Element为NULL
				continue;
			}
			if (span.hasAttribute("expression")) {
				for (int j = 0; j < getRowCount(); j++) {
					getValue(getRowData(j), span, null);
				}
			}
		}
	}

	private List getColumns() {
		List result = new ArrayList();
		@SuppressWarnings("static-access")
		Element trHeadElem = (Element) ExtendElement.findElements(
				component.getElement(), "type", "head").get(0);
		Element template = (Element) trHeadElem.getElementsByTagName("template").item(0);
		if (template == null) {
			return result;
		}
		NodeList list = template.getElementsByTagName("td");
		for (int i = 0; i < list.getLength(); i++) {
			Element tdElem = (Element) list.item(i);
			Column column = new Column();
			result.add(column);
			try {
				String cname = ExtendElement.getTextContent(tdElem);
				column.name = cname;
			} catch (RuntimeException e) {
				// A td whose text cannot be read gets a single full-width space character as its
				// name.
				column.name = "　";
			}
			String colType = tdElem.getAttribute("type");
			column.type = colType;
			// field, addup and element stay null when the td has no span; a span missing those
			// attributes gives empty strings instead.
			Element span = getSpan(tdElem);
			if (span != null) {
				// 注意，getAttribute在属性不存在的时候时""
				String field = span.getAttribute("field");
				column.field = field;
				String addup = span.getAttribute("addup");
				column.addup = addup;
				column.element = span;
			}
		}
		return result;
	}
	/**
	 * 
	 * @param td
	 * @return span的元素或者如果td中没有span的话，返回空
	 */
	private Element getSpan(Element td) {
		// Returns the first span anywhere below td, including nested ones.
		NodeList list = td.getElementsByTagName("span");
		if (list == null || list.getLength() == 0) {
			return null;
		} else {
			return (Element) list.item(0);
		}
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getType(int col) {
		Column column = (Column) columns.get(col);
		return column.type;
	}

	/**
	 * Returns 0 both for a null and an empty row list.
	 */
	public int getRowCount() {
		if (datas != null && !datas.isEmpty()) {
			return datas.size();
		} else {
			return 0;
		}
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void setCondition(String condition) {
	}

	// 修改定制表结果
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		// The parameter c is not used; the page of this model's own component is searched and only
		// the first element named result is updated.
		Element element = component.getPage().getElement();
		List list = ExtendElement.findElements(element, "name", "result");
		if (list == null || list.isEmpty()) {
			return;
		}
		Element result = (Element) list.get(0);
		String string = getString(selected);
		result.setAttribute("value", string);
	}
	/**
	 * 将传入的list中的字符串以,做拼接
	 * @param list
	 * @return
	 */
	private String getString(List list) {
		// Example: "0", "2", "5" join to "0,2,5"; a null or empty list gives null rather than an
		// empty string.
		String result = new String();
		if (list == null || list.isEmpty())
			return null;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String string = (String) iter.next();
			if (StringHelper.isNull(result)) {
				result = string;
			} else {
				result = result + "," + string;
			}
		}
		return result;
	}

	@Override
	public String getColumnName(int index) {
		Column column = (Column) columns.get(index);
		return column.name;
	}

	//合计数据处理
	public void modifyAddupCell(Document doc, Element td, int col) throws Exception {
		// 保存初始格式
		Column column = (Column) columns.get(col);
		String str = " ";
		String addup = column.addup;
		String field = column.field;
		// Only spans with addup="addup" show a total, read from the value disposeAddup cached
		// under the field; other cells get a single space.
		if(addup != null&& addup.equals("addup")) {
			str = (String)addups.get(field);
			str = FormatFactory.getInstance().format(str, td);
		}
		Node node = XMLTool.createTextNode(doc, str);
		ExtendElement.replaceElementContext(td, node);
	}
	
	// 计算合计，保存合计值供修正td使用
	private void disposeAddup() {
		// Page totals cover rows start to end-1 from loadData; before loadData both are 0, so the
		// loop sums nothing and each total is a formatted 0.
		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			Column column = (Column) iter.next();
			String addup = column.addup;
			String field = column.field;
			if(addup != null&& addup.equals("addup")) {
				String str = getSum(column, null, start, end);
				addups.put(field, str);
			}
		}
	}

	/**
	 * Recomputed on each call over every row, since Integer.MAX_VALUE stops the loop only at the
	 * end of datas; nothing is cached.
	 */
	public void modifySumCell(Document doc, Element td, int col) throws Exception {
		Column column = (Column) columns.get(col);
		String str = " ";
		String addup = column.addup;
		if(addup != null&& addup.equals("addup")) {
			str = getSum(column, td, 0, Integer.MAX_VALUE);
			str = FormatFactory.getInstance().format(str, td);
		}
		Node node = XMLTool.createTextNode(doc, str);
		ExtendElement.replaceElementContext(td, node);
	}
	
	//根据start和end的大小，对datas中指定的column列求和
	private String getSum(Column column, Element td, int start, int end) {
		// Walks datas with one iterator instead of get(i), summing rows with start <= i < end.
		// Missing or non-numeric values count as 0: values "5", "x", "2.5" with start 0 and end 3
		// give 7.5, then formatted with the column's span.
		String name = column.field;
		Iterator iter = datas.iterator();
		double sum = 0;
		for (int i = 0; i < end && iter.hasNext(); i++) {
			Hashtable data = (Hashtable) iter.next();
				if (i >= start) {
					try {
						sum += Double.parseDouble((String) data.get(name));
					} catch (Exception e) {
					}
				}
		}
		Element span = column.element;
		return FormatFactory.getInstance().format(sum + "", span);
	}
	
	/**
	 * Holds one head template td: name from its text, type from its type attribute, and field,
	 * addup and element from its first span.
	 */
	protected class Column {
		String name;
		String field;
		String type;
		String addup;
		Element element;
	}


	/**
	 * The range is read by disposeAddup during service, so a call after service takes effect only
	 * on the next service.
	 */
	public void loadData(int start, int end) {
		this.start = start;
		this.end = end;
	}

	// 对于 cell 中含有一个 checkbox 或者 radiobox 的情况做特殊处理
	/**
	 * 
	 * @param td
	 *            要处理的td元素
	 * @param row
	 *            当前行
	 * @param type
	 *            radiobox / checkbox
	 */
	@SuppressWarnings("static-access")
	public void disposeSpecialTd(Element td, int row, String type) {
		try {
			Element element = null;
			Element span = (Element) td.getElementsByTagName("span").item(0);
			// Checkbox and radiobox cells do not return here; after the input is set up they also
			// go through the link, extendattr and span text handling below.
			if (type.equals("radiobox") || type.equals("checkbox")) {
				element = (Element) td.getElementsByTagName("input").item(0);
				disposeCheckBox(element, row, type);
			} else if (type.equals("special")) {
				// 由配置的处理类处理td
				String className = td.getAttribute("classname");
				// A new processor is created for every cell through the class's no-argument
				// constructor, and the row is passed as a Map.
				TdProcessor processor = (TdProcessor) Class.forName(className).newInstance();
				processor.process(td, (Map) datas.get(row), component);
				Entity entity = ComponentHelper.getFormEntity(component);
				String attri = (String) entity.getAttributes().get("checked");
				NodeList nodes = td.getElementsByTagName("input");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element box = (Element) nodes.item(i);
					String value = box.getAttribute("value");
					// Any input whose value equals the form entity's checked attribute gets
					// checked="checked".
					if (attri != null && attri.equals(value)) {
						box.setAttribute("checked", "checked");
					}
				}
				// 单元格已由处理类生成，td的field是交给处理类的数据，不是链接的值
				return;
			} else if (type.equals("text")) {
				// A null field means only the span's expression and format produce the text.
				String value = getValue((Hashtable) datas.get(row), span, null);
                ExtendElement.replaceElementContext(span, value);
				return;
			}
			@SuppressWarnings("static-access")
			List list = ExtendElement.findElements(td, "type", "link");
			if (list != null && !list.isEmpty()) {
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					element = (Element) iter.next();
					disposeLinkElement(element, row);
				}
			}
			// The td itself is handled as a link element too, so field and subcontent on the td
			// rewrite its own attribute.
			disposeLinkElement(td, row);
			disposeExtendAttributes(td, row);
			replaceText(span, row);
		} catch (Exception e) {
			// Any failure in a cell is rethrown unchecked and wraps the original cause.
			throw new RuntimeException(e);
		}
	}
	private void disposeExtendAttributes(Element element, int row) {
		Hashtable data = (Hashtable) datas.get(row);
		List list = ExtendElement.findElementsOfAttr(element, "extendattr");
		if(list == null || list.isEmpty()) return;
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Element elem = (Element) iter.next();
			// Example: extendattr "title:f_name,id" sets title from the row's f_name and id from
			// the element's expression alone, since a pair without a field passes null; every pair
			// uses the same element's expression, format and name.
			String attr = elem.getAttribute("extendattr");
			// 如果有多个属性，则用,分割开，表达式的名字和字段名用:分割
			String[] strs = attr.split(",");// 例如：name:abc name替换为abc，id:cde
			for (int i = 0; i < strs.length; i++) {
				String str = strs[i];
				String[] strings = str.split(":");
				String name = strings[0];
				String field = null;
				if (strings.length > 1) {
					field = strings[1];
				}
				// 走getValue()这样比较好,可以有expression 和 field的功能
				String value = getValue(data, elem, field);
				// 给name赋值成相应的value值
				elem.setAttribute(name, value);
			}
		}
	}

	protected void disposeCheckBox(Element element, int row, String type) {
		// The row index as a string is the checkbox identity; it matches the string entries in
		// selected, so row 3 is checked when selected holds "3".
		String name = Integer.toString(row);
		if (element.hasAttribute("field")) {
			String field = element.getAttribute("field");
			Hashtable data = getRowData(row);
			String value = (String) data.get(field);
			element.setAttribute("value", value);
		}
		// Only checkboxes are renamed to the row index; radio inputs keep their configured name.
		if (type.equals("checkbox")) {
			element.setAttribute("name", name);
		}
		if (selected != null && !selected.isEmpty() && selected.contains(name)) {
			element.setAttribute("checked", "checked");
		} else {
			element.removeAttribute("checked");
		}
	}

	/**
	 * 对link型元素进行处理 将content中的内容置换掉
	 * 
	 * @param element
	 * @param row
	 */
	public void disposeLinkElement(Element element, int row) {
		// 数据集
		Hashtable data = getRowData(row);
		/*
		 * 1() 从结果集获取相应的结果 1)获取列标 fieldName 2)获取相应的值 fieldValue 2() 改变相应的内容
		 * 1)获取替换规则 subProperties 2)获取替换规则的标志(可能有多个)，例如等号后面的 idPro
		 * idProValue 3)相应的值从fieldValue中取得 idProValue
		 * 4)获取对应的链接onclick(完整的值) subContent 5)subcontent.replace(idPro,
		 * idPro+idProValue)
		 */
		String field = element.getAttribute("field");
		String string = element.getAttribute("subcontent");
		/*
		 * 链接中的各个引用参数，用;分割
		 * =e65fa65c4653e070014653e07f420032;activityslotid=e65fa65c4653e070014653e07f610033
		 */
		List subContents = StringHelper.getStrings(string, ";");
		// The value may hold several parts separated by ";"; part i is appended after marker i of
		// subcontent.
		String str = getValue(data, element, field);
		//如果表达式计算中没有返回值,就无需做处理了
		if(str == null || str.equals("")) {
			return;
		}
		List values = StringHelper.getStrings(str, ";");
		String onclick = new String();
		// The attribute to rewrite defaults to onclick when attr is missing or empty.
		String attrName = element.getAttribute("attr");
		if(attrName == null||attrName.equals("")) {
			attrName = "onclick";
		}
		// 只获取一次，不做重复获取，替换的时候是多个值，但只给一个参数
		if (!subParams.isEmpty() && subParams.containsKey(element)) {
			onclick = (String) subParams.get(element);
		} else {
			onclick = element.getAttribute(attrName);
			subParams.put(element, onclick);
		}
		if (subContents == null || subContents.isEmpty()){
			// Without subcontent the fixed marker activityID= gets the first value appended.
			onclick = onclick.replaceAll("activityID=", "activityID=" + values.get(0));
		}else{
			for (int i = 0; i < subContents.size(); i++) {
				// replaceAll treats the marker as a regular expression. Example: markers
				// "id=;type=", value "7;A" and onclick "open('x?id=&type=')" give
				// "open('x?id=7&type=A')"; subcontent must not list more markers than the value
				// has parts.
				onclick = onclick.replaceAll((String) subContents.get(i), (String)subContents.get(i) + values.get(i));
			}
		}
		element.setAttribute(attrName, onclick);
	}

	private void replaceText(Element span, int row) {
		// Only a span carrying a field attribute has its text replaced.
		if(span != null&&span.hasAttribute("field")) {
			String field = span.getAttribute("field");
			String value = getValue(getRowData(row), span, field);
            ExtendElement.replaceElementContext(span, value);
		}
	}

	/**
	 * Removes the rows only; columns, selection, cached totals and subParams are kept.
	 */
	public void clearDatas() {
		datas.clear();
	}

	/**
	 * 根据列名，返回指定列的汇总值，如果后台对应的合计值为0，则取之前保存的值，否则更新合计值
	 * @param name
	 * @return 
	 */
	public String getDataByColumnName(String name) {
		// name is matched against a column's field and must match one; the formatted sum must
		// parse as a number. A zero sum returns the total cached under that name if present,
		// otherwise the new sum is cached.
		Column col = getColumByName(name);
		String summer = getSum(col, null, 0, datas.size());
		if(Double.parseDouble(summer) == 0.0) {
			if (addups.containsKey(name)) {
				return (String) addups.get(name);
			}else{
				return summer;
			}
		}
		addups.put(name, summer);
		return summer;
	}

	/**
	 * 根据列名
	 * 后台对数据进行汇总
	 */
	public String getSumOfSelected(String name) {
		// Starts at 0 and adds each selected value.
		return getValueOfSelected(name, 0.0, new Computer() {
			public double compute(double result, double value) {
				return result + value;
			}
		});
	}

	/**
	 * 根据列名
	 * 后台对数据获得最大值
	 */
	public String getMaxOfSelected(String name) {
		// Starts at -Double.MAX_VALUE so any value is larger; with an empty selection that start
		// value is returned as the result.
		return getValueOfSelected(name, -Double.MAX_VALUE, new Computer() {
			public double compute(double result, double value) {
				return Math.max(result, value);
			}
		});
	}

	/**
	 * 根据指定列
	 * 后台对select的数据取最小值
	 */
	public String getMinOfSelected(String name) {
		// Starts at Double.MAX_VALUE so any value is smaller.
		return getValueOfSelected(name, Double.MAX_VALUE, new Computer() {
			public double compute(double result, double value) {
				return Math.min(result, value);
			}
		});
	}

	/**
	 * 根据列名
	 * 后台对selected中的数据，获取合计值，由Computer给出
	 * @param name
	 * @param func
	 * @return
	 */
	public String getValueOfSelected(String name, double value, Computer func) {
		// Returns "0" when there are no rows, whatever the function; otherwise folds func over the
		// field of each selected row, counting non-numeric values as 0. Selected "0","1" holding
		// "2" and "3" give "5.0" for the sum; the result is not formatted.
		if(datas == null || datas.isEmpty()) return "0";
		double result = value;
		Column col = getColumByName(name);
		String field = col.field;
		for (Iterator iter = selected.iterator(); iter.hasNext();) {
			String str = (String) iter.next();
			Hashtable data = getRowData(Integer.parseInt(str));
			String string = (String) data.get(field);
			double cellValue = 0;
			try {
				cellValue = Double.parseDouble(string);
			} catch (Exception e) {
			}
			result = func.compute(result, cellValue);
		}
		return result + "";
	}

	/**
	 * Returns the first column whose field equals name, or null.
	 */
	private Column getColumByName(String name ) {
		for (Iterator iterator = columns .iterator(); iterator.hasNext();) {
			Column column = (Column) iterator.next();
			if(name.equals(column.field)) {
			return column;
			}
		}
		return null;
	}
	private interface Computer {
		double compute(double result, double value);
	}

	/**
	 * Returns the datas list itself, so changes made by the caller affect this model.
	 */
	public List getDatas() {
		return datas;
	}

}
