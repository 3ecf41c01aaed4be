/*
 * Fills a table block whose rows are the SimpleEntity objects of the component's entitytype and
 * whose editable cells are held in a Hashtable under keys such as "2row3col". setComponent must
 * come before service, and init supplies the parentId and read-only flag that service and the cell
 * methods use. service loads the rows and any Reportforms saved under parentId, and on the confirm
 * action it merges the submitted values. modifyCellValue renders each cell as text or as a named
 * input, and updatePageElement writes the map back by insert or update.
 */
package com.telvalia.model.block;

import com.telvalia.reportforms.Reportforms;
import com.telvalia.reportforms.ReportformsFactory;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.parameter.Parameter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 根据实体生成默认数据
 * 
 */

public class EntitiesDatasBlockModel implements EntitiesDatasBlockModelInterface {
	// 存放临时数据
	private Hashtable blockDatas = new Hashtable();

	// 根据那个实体显示数据
	private List entities = new LinkedList();

	// 模型所属的页面组件
	private HTMLBasicComponent component = null;

	// 数据实体父实体ID，当编辑对应的数据块编辑框时需要此值做【确定】键后存文件
	private String parentId = "";

	// 是否是只读状态，如果只读状态则所有的textField都只显示数据不能编辑
	private String readOnly = "";

	// 当执行时所执行的动作
	private String action = "";

	public EntitiesDatasBlockModel() {
	}

	/**
	 * 初始化模型，获取父实体ID及只读标记
	 * 
	 * @param request
	 *            http请求对象
	 */
	public void init(HttpServletRequest request) throws Exception {
		// Either value is null when its parameter is absent; isRead treats a null flag as
		// editable.
		parentId = request.getParameter("parentid");
		readOnly = request.getParameter("readonly");
	}

	/**
	 * 根据页面组件的entitytype属性获取实体列表
	 * 
	 * @return 对应的实体列表
	 */
	private List getEntities() {
		String entityType = component.getElement().getAttribute("entitytype");
		List result = new LinkedList();
		Hashtable ht = new Hashtable();
		ht.put("entitytype", entityType);
		try {
			result = EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity", ht);
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取实体及已保存的数据，确定时用页面提交的数据更新临时数据
	 * 
	 * @param request
	 *            传递的参数及其它信息
	 * @param response
	 *            返回的相关信息
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		entities = getEntities();
		// Each call reloads both fields, so values held from an earlier request are replaced by
		// the saved report or by an empty map.
		blockDatas = getDatas();
		action = request.getParameter("action");
		// Submitted values are merged only on confirm, and updatePageElement saves only on that
		// same action.
		if (action != null && action.equals("confirm")) {
			updateTempDatas(request);
		}
	}

	/**
	 * 保存Reportforms内容
	 */
	private void saveReportforms() {
		// Uses the same parentId lookup as getDatas: no saved report means insert, otherwise
		// update.
		if (isCreate()) {
			ReportformsFactory.getInstance().insert(parentId, blockDatas);
		} else {
			ReportformsFactory.getInstance().update(parentId, blockDatas);
		}
	}

	/**
	 * 根据页面改动过后的数据更新临时数据
	 */
	private void updateTempDatas(HttpServletRequest request) {
		// Only keys already in the map are read from the request; a key with no parameter keeps
		// its value, and other parameters are ignored.
		for (Iterator iter = blockDatas.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			String newValue = request.getParameter(key);
			if (newValue != null) {
				blockDatas.put(key, newValue);
			}
		}
	}

	/**
	 * 判断是否是新建
	 * 
	 * @return 如果parentId保存的档案不存在，则为新建
	 */
	private boolean isCreate() {
		Reportforms rf = ReportformsFactory.getInstance().getReportforms(parentId);
		if (rf != null) {
			return false;
		}
		return true;
	}

	/**
	 * 获取页面所需要的可更改UI的数据,如果是新建的情况则返回空的数据，如果是编辑的话则返回已经保存的数据
	 * 
	 * @return 可更改的初始化数据
	 */
	private Hashtable getDatas() {
		Hashtable result = new Hashtable();
		Reportforms report = ReportformsFactory.getInstance().getReportforms(parentId);
		// With no saved report the map starts empty, and setTdInitValue adds a blank entry for
		// each rendered cell.
		if (report != null) {
			result = report.getAttributes();
		}
		return result;
	}

	/**
	 * 设置表格中每个单元格显示的内容 再次模式对话时需要用blockDatas中的值来填充
	 * 
	 * @param td
	 *            对应的单元格
	 * @param doc
	 *            src.xml对应的文件
	 * @param row
	 *            行坐标
	 * @param col
	 *            列坐标
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		if (isRead()) {
			// Key example: row 2, column 3 gives "2row3col", the same name setTdInitValue gives
			// the input.
			String data = (String) blockDatas.get(new StringBuilder().append(row).append("row").append(col).append(
					"col").toString());
			// Read-only mode replaces the cell's input with plain text of the stored value.
			ExtendElement.removeChilds(td);
			Node node = td.getOwnerDocument().createTextNode(data);
			td.appendChild(node);
		} else {
			setTdInitValue(td, row, col);
		}
	}

	/**
	 * 根据页面组件类型设置每个单元格的初始值，主要是为了后续回写相关数据用{rowcol}的模式
	 * 
	 * @param td
	 *            对应的单元格
	 * @param row
	 *            对应的行坐标
	 * @param col
	 *            对应的列坐标
	 */
	private void setTdInitValue(Element td, int row, int col) {
		try {
			// The cell's first child must be an element; a text node there makes the cast fail,
			// and the exception is rethrown unchecked.
			Element elem = (Element) td.getFirstChild();
			String name = new StringBuilder().append(row).append("row").append(col).append("col").toString();
			// Naming the input by its cell key makes the submitted parameter match the key
			// updateTempDatas looks up.
			elem.setAttribute("name", name);
			// An existing saved value is kept; only missing cells get an empty default.
			if (!blockDatas.keySet().contains(name)) {
				blockDatas.put(name, "");
			}
			if (elem.getTagName().equals("select")) {
				setSelectValue(elem, row, col);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 根据类型生成对应的select标签
	 */
	public void setSelectValue(Element selectElem, int row, int col) throws Exception {
		// Without a param attribute the select keeps its existing options; either way the stored
		// value is then marked selected.
		if (selectElem.hasAttribute("param")) {
			Parameter parameter = new Parameter(selectElem.getAttribute("param"));
			Iterator options = parameter.getParamValues().iterator();
			ExtendElement.removeChilds(selectElem);
			while (options.hasNext()) {
				Element element = component.getPage().getDocument().createElement("option");
				selectElem.appendChild(element);
				String context = options.next().toString();
				Text text = component.getPage().getDocument().createTextNode(context);
				element.appendChild(text);
			}
		}
		setDefaultValue(selectElem, row, col);
	}

	/**
	 * 设置combox默认选中的值
	 * @param dealElement
	 *            select标签
	 * @param row
	 *            对应的行坐标
	 * @param col
	 *            对应的列坐标
	 */
	public void setDefaultValue(Element dealElement, int row, int col) throws Exception {
		// A null or unmatched stored value selects nothing; every option whose text equals it is
		// marked, so duplicate texts are all selected.
		String value = (String) blockDatas.get(new StringBuilder().append(row).append("row").append(col).append("col")
				.toString());
		NodeList nodelist = dealElement.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) nodelist.item(i);
				Text text = ((Text) ExtendElement.findElementContext((Element) nodelist.item(i)).get(0));
				String context = text.getData();
				if (context.equals(value)) {
					element.setAttribute("selected", "selected");
				}
			}
		}
	}

	private boolean isRead() {
		// Only the exact value "readonly" turns on read-only mode.
		if (readOnly != null && readOnly.equals("readonly")) {
			return true;
		}
		return false;
	}

	/**
	 * 设置模型所在的组件，方便获取一些操作
	 * 
	 * @param component
	 *            组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * 确定时保存数据
	 * 
	 * @param c
	 *            页面组件
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		if (action != null && action.equals("confirm")) {
			saveReportforms();
		}
	}

	/**
	 * 根据实体数从页面config处理数据，赋给对应的文本框显示
	 * 
	 * @param td
	 *            对应的标签Element
	 * @param doc
	 *            对应的Document
	 * @param row
	 *            对应行坐标
	 * @param col
	 *            对应列坐标
	 */
	public void modifyEntityAttrCellValue(Element td, Document doc, int row, int col) {
		// row indexes the entity list loaded by service and must be below getRowCount.
		SimpleEntity entity = (SimpleEntity) entities.get(row);
		String attrName = td.getAttribute("attrname");
		String value = (String) entity.getAttributes().get(attrName);
		if (value == null) {
			// A missing attribute shows a full-width space (U+3000) rather than leaving the cell
			// empty.
			value = "\u3000";
		}
		ExtendElement.replaceElementContext(td, value);
	}

	/**
	 * 没有意义的空函数，随意
	 */
	public int getColumnCount() {
		return 0;
	}

	/**
	 * 没有意义的空函数，随意
	 */
	public String getColumnName(int index) {
		return null;
	}

	/**
	 * 返回多少行
	 */
	public int getRowCount() {
		// Rows equal the entities loaded in service; before service the list is empty, so this is
		// zero.
		return entities.size();
	}

	/**
	 * 没有意义的空函数，随意
	 */
	public String getType(int col) {
		return null;
	}

	/**
	 * 没有意义的空函数，随意
	 */
	public void setCondition(String condition) {
	}
}
