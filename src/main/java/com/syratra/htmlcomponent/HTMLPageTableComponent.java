/*
 * Table that shows one page of model rows at a time, with first, previous, next and last
 * navigation and a chosen row count. init sets the rows per page, gives the option, pagenumber and
 * rownumber fields names unique to this table, and saves the first sum row as a template. service
 * reads those fields and moves pageNumber, kept between 1 and the page count. On update, only the
 * rows of the current page are drawn, the addup row and counters are rebuilt, and the sum row
 * appears only on the last page. When the model allows, its data is then cleared, and the row
 * count is saved first so getPageCount still works.
 */
package com.syratra.htmlcomponent;

import com.telvalia.model.DataShowTableModel;
import com.telvalia.model.DoNotClearData;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.AddupModel;
import com.syratra.baseadapter.SumModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
* 实现了分页功能的表格,实现了上移,下移等功能
* 
*/
public class HTMLPageTableComponent extends HTMLTableComponent {
	
	//每页显示的最大条数
	protected int rowsOfPage = 10;
	//当前为第几页
	public int pageNumber = 1;
	
	/**
	 * Row count saved just before the model is cleared; stays 0 until the first clear.
	 */
	private int rowNum;
    //addup的模版，永远从开始时的模版生成addup模板。修改addup表达式
	protected Element addupTD;
	/**
	 * The first addup-typed cell inside the saved sum row, cloned once per column by createSum.
	 */
	protected Element sumTD;
	//Sum的模板，永远从开始时的模板生成初始的Sum。修改Sum表达式。
	protected Element sumTR;
	/**
	 * Parent of the first sum row, where sum rows are removed and replaced.
	 */
	protected Element table;

    public HTMLPageTableComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }
    
    //由Html对象初始化
	public void init(HttpServletRequest request, Element e) throws Exception {
		// super.init must run first because the steps below use element.
		super.init(request, e);
		//设置显示行数
		setRowsOfPage(request);
		//对表格修改，数据表格确定显示当前页，处理option，pagenumber，rownumber及一些数据。
		createInitTableTail();
		LinkedList firstL = ExtendElement.findElements(element, "type", "sum");
		for (Iterator iter = firstL.iterator(); iter.hasNext();) {
			Element item = (Element)iter.next();
			//保存Sum行的模板及所在表格
			sumTR = (Element)item.cloneNode(true);
			table = (Element)item.getParentNode();
			// Throws NoSuchElementException when the sum row holds no addup-typed cell.
			sumTD = (Element)ExtendElement.findElements(sumTR, "type", "addup").iterator().next();
			// 只取第一个Sum行
			break;
		}
	}

    /**
     * 设置每页显示的行数
     */
    private void setRowsOfPage(HttpServletRequest request) {
		try{
			//由tablerowscreator指定的类计算行数,有利于子类更改
			if(element.hasAttribute("tablerowscreator")) {
				String rowsCreator = getElement().getAttribute("tablerowscreator");
	            TableRowsCreator creator = 
	            	(TableRowsCreator)Class.forName(rowsCreator).newInstance();
				rowsOfPage = creator.getRowsOfPage(request, element);
				return;
			}
		}catch(TableRowsCreateException e) {
			//出现异常，改用页面缺省行数
		} catch (InstantiationException ex1) {
			throw new RuntimeException(ex1);
		} catch (IllegalAccessException ex1) {
			throw new RuntimeException(ex1);
		} catch (ClassNotFoundException ex1) {
			throw new RuntimeException(ex1);
		}
		
		//页面缺省行数
		String rowcount = getElement().getAttribute("rowcount");
		// An absent attribute reads as "", so the default of 10 stays; unparsable text keeps the
		// current value.
		if(rowcount != null && !rowcount.equals("")) {
		    try {
				rowsOfPage = Integer.parseInt(rowcount);
			}catch(NumberFormatException ex) {
				System.out.println("页面默认行数错误!");
		    }
		}
	}
    	
	//更新表格，必要时清除模型数据.
	public void updateElement() throws Exception {
		super.updateElement();
		createTableTail();
		if (canClearDatas()) {
			// Captured before clearDatas, since the model's count drops once the data is cleared.
			rowNum = ((HTMLTableModel)model).getRowCount();
			((DataShowTableModel)model).clearDatas();
		}
	}
		
	/**
	 * Clears only a DataShowTableModel that does not implement DoNotClearData, and only when the
	 * element has no noclear attribute.
	 */
	private boolean canClearDatas() {
		//has been set not clear datas from template
		if (model instanceof DoNotClearData) {
			return false;
		}
		//if has no clear att
		if (getElement().hasAttribute("noclear")) {
			return false;
		}

		//only worked on data showed model
		if (!(model instanceof DataShowTableModel)) {
			return false;
		}
		return true;
	}

	/**
	 * 对行、列修改掉表格的尾部处理信息。
	 * 1,option 2,pagenumber,rownumber
	 */
	public void createInitTableTail() {
		//option加上name属性，使得在同页面使用多个option时不冲突
		LinkedList list = ExtendElement.findElements(element, "name", "option");
		if (list.size() > 0) {
			Element option = (Element) list.get(0);
			// For a table named orders, the field becomes "aorders_option", so several tables on
			// one page post apart.
			option.setAttribute("name", "a" + name.concat("_option"));
		}

		//将tbutton的temple中的option改成name.option
		LinkedList buttons = ExtendElement.findElements(element, "type",
				"tbutton");
		for (int i = 0; i < buttons.size(); i++) {
			Element e = (Element) buttons.get(i);
			// Replaces every "option" in the onclick text, including inside longer words.
			String temp = e.getAttribute("onclick")
					.replaceAll("option", "a" + name.concat("_option"));
			e.setAttribute("onclick", temp);
		}
		
		//页面号码
		list = ExtendElement.findElements(element, "name", "pagenumber");
		if (list.size() > 0) {
			Element pageNum = (Element) list.get(0);
			pageNum.setAttribute("name", getName().concat(".pagenumber"));
		}
		//每页行数
		list = ExtendElement.findElements(element, "name", "rownumber");
		if (list.size() > 0) {
			Element rowNumber = (Element) list.get(0);
			rowNumber.setAttribute("name", getName().concat(".rownumber"));
		}
	}
    
	/**
	 * 对页数的设定，如果用createInitTableTail，表格头部不一定跟着变化
	 */
	public void createPage() {
		List l = ExtendElement.findElements(element, "type", "totalPage");
		if (!l.isEmpty()) {
			Element totalPage = (Element) l.get(0);
			// Fills the page counters on every update, and sets the hidden fields' values so the
			// next submit posts the current page and row count.
			Text totalText = getPage().getDocument()
					.createTextNode(
							Integer.toString(getInnerPageCount()));
			ExtendElement.replaceElementContext(totalPage, totalText);
		}
		
		LinkedList v = ExtendElement.findElements(element, "type", "totalitem");
		 if(v.size() != 0 ){
			Element totalItem = (Element)v.get(0);
			//取表格对象
			if(totalItem!=null){
			Text ItemText = getPage().getDocument().createTextNode(
					Integer.toString(((HTMLTableModel)model).getRowCount()));
			ExtendElement.replaceElementContext(totalItem, ItemText);
			}
		
		}
		
		List list1 = ExtendElement.findElements(element, "type", "currentPage");
		if (!list1.isEmpty()) {
			Element currentPage = (Element) list1.get(0);
			Text currentText = getPage().getDocument().createTextNode(
					Integer.toString(pageNumber));
			ExtendElement.replaceElementContext(currentPage, currentText);
		}
		List list = ExtendElement.findElements(element, "name", getName()
				.concat(".pagenumber"));
		if (list.size() > 0) {
			Element pageNum = (Element) list.get(0);
			pageNum.setAttribute("value", Integer.toString(pageNumber));
		}
		list = ExtendElement.findElements(element, "name", getName().concat(
				".rownumber"));
		if (list.size() > 0) {
			Element rowNumber = (Element) list.get(0);
			rowNumber.setAttribute("value", Integer.toString(rowsOfPage));
		}
	}
	
	/**
	 * 对上下页等进行处理
	 */
	// 该实体支持上下翻页功能
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		// Order matters: a new row count sends the table to page 1, then the posted page number
		// applies, then the option. On page 3, a submit with pagenumber=3 and option=next ends on
		// page 4, or stays on 3 if that is the last page.
		String value = request.getParameter(name
				.concat(".rownumber"));
		//设置页面显示行数
		if (value != null && !value.trim().equals("")) {
			try {
				int rowNumber = Integer.parseInt(value);
				// Zero, negative or non-numeric row counts are ignored.
				if (rowNumber > 0) {
					rowsOfPage = rowNumber;
					//重新设置行数后，要跳转到第一页
					goCurrentPage(1);
				}
			} catch (NumberFormatException ex) {
			}
		}
		value = request.getParameter(name.concat(".pagenumber"));
		//设置页面跳转到第几页
		if (value != null && !value.trim().equals("")) {
			try {
				int page = Integer.parseInt(value);
				goCurrentPage(page);
			} catch (NumberFormatException ex) {
			}
		}

		String option = request.getParameter("a"
				+ name.concat("_option"));
		if (option != null) {
			if (option.equals("first")) {
				goCurrentPage(1);
			} else if (option.equals("previous")) {
				goCurrentPage(pageNumber - 1);
			} else if (option.equals("next")) {
				goCurrentPage(pageNumber + 1);
			} else if (option.equals("last")) {
				goCurrentPage(getInnerPageCount());
			}
		}
	}
	
	/**
	 * 跳到指定页
	 */
	protected void goCurrentPage(int pointPage) {
		// Clamped to the range of pages: with 25 rows at 10 per page, asking for 7 gives 3 and
		// asking for 0 gives 1.
		if (pointPage <= 1) {
			pageNumber = 1;
		} else if (pointPage > getInnerPageCount()) {
			pageNumber = getInnerPageCount();
		} else {
			pageNumber = pointPage;
		}
	}

	/**
	 * 按模型当前行数计算总页数
	 */
	private int getInnerPageCount() {
		// Rounds up and gives at least 1; rowsOfPage is the divisor and must not be zero. With 10
		// per page, 25 rows give 24/10+1=3, 20 give 2, and 0 give (-1)/10+1=1.
		return (((HTMLTableModel) model).getRowCount() - 1) / rowsOfPage + 1;
	}

	
	
	/**
	 * 必须是createHTML后才可得出正确总页数，且范围限制为(1, rowCount / rowsOfPage + 1)
	 * 取总页数
	 */
	public int getPageCount() {
		// Uses rowNum from the last clear, not the live model, so it is 1 before any clear and
		// stays as it was when the model is never cleared.
		return (rowNum - 1) / rowsOfPage  +  1;
	}

	/**
	 * 重写自身的翻页机制
	 */
	protected void createTableRows() {
		// Page 2 with 10 rows per page passes 10 and 20.
		createTableRows((pageNumber-1)*rowsOfPage, pageNumber*rowsOfPage);
	}
	
	/**
	 * 创建表格尾部，增加addup,page和更新sum数据.
	 */
	public void createTableTail() throws Exception {

		// Only the first addup row is rebuilt.
		Iterator iter =
			ExtendElement
		.findElementsByTagName(element, "tr", "type", "addup")
		.iterator();
		//累加只能紧跟表格。根据累加，处理Sum
		if (iter.hasNext()) {
			createAddup(getPage().getDocument(), (Element) iter.next());
		}
		//如果修改到最后一页，则修改Sum
		if (sumTR != null) {
			//去掉表格后面的Sum，只要最后一页显示。
			ExtendElement.removeChilds(table, "type", "sum");
			if (pageNumber == getInnerPageCount()) {
				Element tr = (Element)sumTR.cloneNode(true);
				createSum(getPage().getDocument(), tr);
				//取得Sum的表格以替换，由于现在动态修改sum表达式
				Element oldTr =
					(Element)ExtendElement
					.findElementsByTagName(element, "tr", "type", "sum")
					.get(0);
				table.replaceChild(tr, oldTr);
			}
		}
		createPage();
	}
	
	 // Addup功能增加。
	public void createAddup(Document doc, Element tr)
    throws Exception {
		if (addupTD == null) {
			// Captured from the first call only, so later rebuilds of the template row always
			// clone the original cell.
			addupTD = (Element)ExtendElement.findElements(tr, "type", "addup")
				.iterator().next();
		}
		Element template = (Element)tr.getElementsByTagName("template").item(0);
		// The template is emptied and refilled with one cell per model column, each filled by the
		// model for its column index; the model must be an AddupModel.
		ExtendElement.removeChilds(template);
		int columnCount = ((HTMLTableModel)model).getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			Element e = (Element)addupTD.cloneNode(true);
			((AddupModel)model).modifyAddupCell(doc, e, i);
			template.appendChild(e);
		}
	}

	// Sum功能增加。
	public void createSum(Document doc, Element tr)
		throws Exception {
		// 取模板行
		Element template = (Element)tr.getElementsByTagName("template").item(0);
		// Built the same way as the addup row, from sumTD; the model must be a SumModel.
		ExtendElement.removeChilds(template);
		int columnCount = ((HTMLTableModel)model).getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			Element e = (Element)sumTD.cloneNode(true);
			((SumModel)model).modifySumCell(doc, e, i);
			template.appendChild(e);
		}
	}

	public int getPageRows(){
		return rowsOfPage;
	}
}
