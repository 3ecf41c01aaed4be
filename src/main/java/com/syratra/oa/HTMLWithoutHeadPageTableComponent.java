/*
 * Adds paging to the headless table: the request picks the page and the rows per page, and only
 * that slice of the model's rows is rendered. init renames the paging controls in the template to
 * names built from the component name. service reads those same names back from the request and
 * clamps the page through goCurrentPage. updateElement renders the slice, then writes the page
 * count, item count, current page and rows per page into the tail. pageNumber and rowSize are the
 * state all these steps share, and createInitTableTail must run before createTableTail can find
 * the renamed inputs.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

//HTMLWithoutHeadTableComponent的子类，实现的是翻页表格组件 。

public class HTMLWithoutHeadPageTableComponent extends HTMLWithoutHeadTableComponent{
	
	//当前页码，初始为从1开始
	protected int pageNumber=1;
	
	public HTMLWithoutHeadPageTableComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	
	public void init(HttpServletRequest request,Element element)throws Exception{
		super.init(request, element);
		//每页显示行数，case中有么有默认每页行数设置
		String strRow = this.getElement().getAttribute("rows");
		// A non-numeric rows attribute is only reported on the console and leaves rowSize
		// unchanged, while the parent's service reads the same attribute again on each request and
		// throws there instead.
		if(strRow!=null&&!strRow.equals("")){
			try{
				rowSize = Integer.parseInt(strRow);
			}catch (NumberFormatException ex)
			{
				System.out.println("页面默认行数错误!");
			}
		}
		
		 createInitTableTail();

	}
	
	public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
		
		// The parent runs first because it resets rowSize from the rows attribute, so the
		// rownumber parameter read afterwards can override it for this request.
		super.service(request, response);
		
		String value = request.getParameter(this.name.concat(".rownumber"));
		if(value==null||value.trim().equals("")){
			
		}else{
			// A non-numeric rownumber or pagenumber parameter throws NumberFormatException out of
			// service.
			int rowNumber = Integer.parseInt(value);
			if(rowNumber>0){
			rowSize=rowNumber;
			// A new page size shifts every page boundary, so the view goes back to page 1; a value
			// of zero or less is ignored.
			goCurrentPage(1);
			}
		}
		
		
		value = request.getParameter(this.name.concat(".pagenumber"));
		if(value==null||value.trim().equals("")){
			
		}else{
			int page = Integer.parseInt(value);
			goCurrentPage(page);
		}
		// The button action is applied last, relative to the page already set above: pagenumber 3
		// with next asks for page 4, which goCurrentPage clamps to the last page, and previous on
		// page 1 asks for 0, which becomes 1.
		String option = request.getParameter("a"+this.name.concat("_option"));
		if(option !=null){
			if(option.equals("first"))goCurrentPage(1);
			else if(option.equals("previous"))goCurrentPage(pageNumber-1);
			else if(option.equals("next"))goCurrentPage(pageNumber+1);
			else if(option.equals("last"))goCurrentPage(getPageCount());
		}
	}
	
	public void updateElement()throws Exception{
		super.updateElement();
		
		createTableTail();
		
	}
	
	
	/**尾部按钮
	 * 
	 */
	public void createInitTableTail(){
		//翻页操作项
		LinkedList list = ExtendElement.findElements(this.element,"name","option");
		if(list.size()>0){
			Element option = (Element) list.get(0);
			// The option element gets the same a<name>_option parameter name that service reads.
			option.setAttribute("name", "a"+this.name.concat("_option"));
		}
		
		//前一页，后一页，尾页按钮
		LinkedList buttons = ExtendElement.findElements(this.element,"type","tbutton");
		for(int i=0;i<buttons.size();i++){
			Element e = (Element) buttons.get(i);
			// replaceAll rewrites every occurrence of option in the handler, so each button
			// targets the renamed element.
			String temp = e.getAttribute("onclick").replaceAll("option", "a"+this.name.concat("_option"));
			e.setAttribute("onclick",temp);
		}
		//几页
		Element pageNum =(Element) ExtendElement.findElements(this.element,"name","pagenumber").get(0);
		if(pageNum!=null){
			// With the name <name>.pagenumber the submitted value arrives under the parameter that
			// service reads, and createTableTail can find the input again.
			pageNum.setAttribute("name",this.getName().concat(".pagenumber"));
		}
		
		//每页显示几行
		Element rowNumber = (Element) ExtendElement.findElements(this.element,"name","rownumber").get(0);
		if(rowNumber!=null){
			rowNumber.setAttribute("name",this.getName().concat(".rownumber"));
		}
	}
	
	public  void createTableTail(){
		//总页数
		Element  totalPage =(Element) ExtendElement.findElements(this.element,"type","totalPage").get(0);
		// The page count, item count and current page replace the content of their marker
		// elements, and the two inputs get their current values so the form resubmits the same
		// state.
		if(totalPage!=null) {
			Text totalText = this.getPage().getDocument().createTextNode(Integer.toString(getPageCount()));
			ExtendElement.replaceElementContext(totalPage,totalText);
		}
		LinkedList v = ExtendElement.findElements(this.element,"type","totalitem");
		if(v.size()!=0){
			Element totalItem=(Element) v.get(0);
			if(totalItem!=null){
				Text ItemText = this.getPage().getDocument().createTextNode(Integer.toString(((HTMLWithoutHeadTableModel)model).getRowCount()));
				ExtendElement.replaceElementContext(totalItem,ItemText);
			}
		}
		Element currentPage = (Element) ExtendElement.findElements(this.element,"type","currentPage").get(0);
		if(currentPage!=null){
			Text currentText  = this.getPage().getDocument().createTextNode(Integer.toString(pageNumber));
			ExtendElement.replaceElementContext(currentPage,currentText);
		}
		Element pageNum = (Element) ExtendElement.findElements(this.element,"name",this.getName().concat(".pagenumber")).get(0);
		if(pageNum!=null)pageNum.setAttribute("value",Integer.toString(pageNumber));
		Element rowNumber = (Element) ExtendElement.findElements(this.element,"name",this.getName().concat(".rownumber")).get(0);
		if(rowNumber!=null)rowNumber.setAttribute("value",Integer.toString(rowSize));
	}

	/**根据当前指定页码，取当前的页面信息
	 * 
	 * @param pointPage 所指定的页面
	 */
	protected void goCurrentPage(int pointPage) {

		// With 3 pages, a request for 0 becomes 1 and a request for 5 becomes 3.
		if (pointPage <= 1) {
			pageNumber = 1;
		} else if (pointPage > getPageCount()) {
			pageNumber = getPageCount();
		} else {
			pageNumber = pointPage;
		}
	}

	/**求出总页数
	 * @return 返回总页数
	 */
	protected int getPageCount() {
		// Integer division rounds down, so subtracting one before dividing and adding one after
		// rounds up: 25 rows at 10 per page gives 24/10+1 = 3, 20 rows gives 2, and 0 rows gives 1
		// because -1/10 is 0 in Java.
		return (((HTMLWithoutHeadTableModel)model).getRowCount() - 1) / rowSize + 1;
	}
	/**
	 * 生成表体中的每一行
	 */
	protected void createTableRows() {
		// Page 2 at 10 rows covers indexes 10 to 19, with the end exclusive; the parent loop also
		// stops at the row count, so a short last page renders only the rows that exist.
		createTableRows((pageNumber - 1) * rowSize, pageNumber * rowSize);
	}
	

}
