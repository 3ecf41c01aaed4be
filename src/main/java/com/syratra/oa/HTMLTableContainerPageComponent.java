/*
 * Adds paging to the grid container, so that only the items of the current page are built,
 * rowsOfPage rows of colcount items each. init sets the page size and renames the footer's option
 * field, the paging buttons' onclick code, and the page-number and row-number inputs to names
 * built from the component name. service reads those same names from the request, moves the page
 * and always rebuilds. updateElement then writes the total pages, item count, current page and
 * page size back into the footer.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.TableRowsCreateException;
import com.syratra.htmlcomponent.TableRowsCreator;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 继承容器组创建动态表格实现分页的动态表格。
 * 
 *
 */
public class HTMLTableContainerPageComponent extends HTMLTableContainerComponent {
	
	//页面的行数
	protected int rowsOfPage = 20;
	//页面的编号,初始编号为1
	protected int pageNumber = 1;
	
	public HTMLTableContainerPageComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	
	public void init(HttpServletRequest request, Element e) throws Exception{
		super.init(request,e);
		//设置每页行数，并初始化表格脚部分。
		setRowsOfPage(request);
		createInitTableTail();
	}
	
	public void updateElement() throws Exception{
		super.updateElement();
		createTableTail();
	}
	
	
	
	//增加初始创建的表格脚部分(可以在这里做修改)
	public void createInitTableTail(){
		LinkedList list = ExtendElement.findElements(element,"name","option");
		if(list.size() > 0){
			Element option = (Element)list.get(0);
			//为了scriptlet中的名字能够替换，并且为了防止产生的controlState变量名以数字开头，
			//防止JavaScript中变量名出错而无法运行，所以在记录中对名字作改名处理。
			option.setAttribute("name","a" + name.concat("_option"));
		}
		//对所有的功能按钮注册单击响应功能。
		LinkedList buttons = ExtendElement.findElements(element,"type","tbutton");
		for(int i = 0; i < buttons.size(); i++){
			Element e = (Element)buttons.get(i);
			// Every occurrence of option in the onclick text is replaced, so the script refers to
			// the renamed field that service reads.
			String temp = e.getAttribute("onclick").replaceAll("option","a" + name.concat("_option"));
			e.setAttribute("onclick", temp);
		}
		
		//对于页面的编号要将名字作修改方便操作。
		Element pageNum = (Element)ExtendElement.findElements(element,"name","pagenumber").get(0);
		if(pageNum != null){
			pageNum.setAttribute("name",this.getName().concat(".pagenumber"));
		}
		//对于定义一页中的行数的text域的名字也需要作相应修改。
		Element rowNumber = (Element)ExtendElement.findElements(element,"name","rownumber").get(0);
		if(rowNumber != null){
			rowNumber.setAttribute("name",this.getName().concat(".rownumber"));
		}
		
	}
	
	public void createTableTail(){
		//对于表格脚部分中显示总页数的处理。
		//获取总页数的标记节点
		Element totalPage = (Element)ExtendElement.findElements(element,"type","totalPage").get(0);
		if(totalPage != null){
			//根据总页数生成新的文本节点，以便将其放到原节点中。
			Text totalText = getPage().getDocument().createTextNode(Integer.toString(getPageCount()));
			//用新生成的文本节点去替换原节点中的标记字符。
			ExtendElement.replaceElementContext(totalPage,totalText);
		}
		//对于显示当前所有记录数的区域进行处理.
		LinkedList v = ExtendElement.findElements(element,"type","totalitem");
		if(v.size() != 0){
			Element totalItem = (Element)v.get(0);
			if(totalItem != null){
				Text ItemText = getPage().getDocument().createTextNode(Integer.toString(count));
				ExtendElement.replaceElementContext(totalItem,ItemText);
			}
		}
		//对于当前页面的编号的更换处理。
		Element currentPage = (Element) ExtendElement.findElements(element,"type","currentPage").get(0);
		if(currentPage != null){
			Text currentText = getPage().getDocument().createTextNode(Integer.toString(pageNumber));
			ExtendElement.replaceElementContext(currentPage,currentText);
		}
		//将当前的页面编号写入在客户端定义的页面变量中，以便用于转页操作。
		Element pageNum = (Element)ExtendElement.findElements(element,"name",this.getName().concat(".pagenumber")).get(0);
		if(pageNum != null){
			pageNum.setAttribute("value",Integer.toString(pageNumber));
		}
		//服务器端属性值和客户端的text的同步设置。
		Element rowNumber = (Element)ExtendElement.findElements(element,"name",this.getName().concat(".rownumber")).get(0);
		if(rowNumber != null){
			rowNumber.setAttribute("value",Integer.toString(rowsOfPage));
		}
		
		
	}
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// A positive row count resets to page 1; a page number in the same request is applied
		// after it and wins; the option first, previous, next or last is applied last, relative to
		// the resulting page. Non-numeric values are ignored. Clamping uses count and colcount
		// from the previous rebuild, since they are only reassigned in refreshSubComponents,
		// reached at the end.
		String value = request.getParameter(name.concat(".rownumber"));
		if(!(value == null || value.trim().equals(""))){
			try{
			int rowNumber = Integer.parseInt(value);
			if(rowNumber > 0){
			rowsOfPage = rowNumber; 
			//从第一页开始分。
			goCurrentPage(1);
			}
			}catch(NumberFormatException ex){
			}
		}
		value = request.getParameter(name.concat(".pagenumber"));
		if(!(value == null || value.trim().equals(""))){
		   try{
		   int page = Integer.parseInt(value);
		   goCurrentPage(page);
		   }catch(NumberFormatException ex){
		   }
		}
		String option = request.getParameter("a" + name.concat("_option"));
		if(option != null){
			if(option.equals("first")) goCurrentPage(1);
			else if(option.equals("previous")) goCurrentPage(pageNumber - 1);
				else if(option.equals("next")) goCurrentPage(pageNumber + 1);
					else if(option.equals("last")) goCurrentPage(getPageCount());
		}
		super.service(request,response,true);
	}
	
	
	
	/**
	 * 通过传入的参数页面编号来调整当前页面的属性pageNumber的值。
	 * 
	 * @param pointPage
	 */
	
	protected void goCurrentPage(int pointPage){
		// Example with 2 pages: 0 or -3 give 1, 5 gives 2, 2 stays 2.
		if(pointPage <= 1) pageNumber = 1;
	    else if(pointPage > getPageCount()) pageNumber = getPageCount();
	    else pageNumber = pointPage;
		
	}

	
	/**
	 * 根据count、colcount与rowsOfPage计算出总页数。
	 */
	protected int getPageCount(){
		// Counts pages of rows, not items. Example: count 45, colcount 2, rowsOfPage 20 give (44/2
		// + 1 - 1) = 22, then 22/20 = 1, plus 1 gives 2 pages for 23 rows. With count 0, integer
		// division truncates -1/2 to 0, so the result is 1 page.
		return ((count - 1) / colcount + 1 -1) / rowsOfPage + 1;
	}
	
		
	//创建特定页面所需的子节点，所对应的数据排列序号。
	protected void createSubComponents() {
		// Example with the numbers above: page 1 builds items 0 to 40; page 2 builds items 40 to
		// 45, as two full rows and a third row with one item.
		if(pageNumber * rowsOfPage * colcount < count)
		    createSubComponents((pageNumber - 1) * rowsOfPage * colcount, pageNumber * rowsOfPage * colcount);
	    else createSubComponents((pageNumber - 1) * rowsOfPage * colcount, count);
	}
	
	protected void setSubComponentParms(HttpServletRequest request){
		// The first child of a page gets the parameters of the page's first item, for instance
		// item 40 on page 2 of that example.
		setSubComponentParms((pageNumber - 1) * rowsOfPage * colcount,request);
	}
	private void setRowsOfPage(HttpServletRequest request){
		// A tablerowscreator class, when given, sets the page size. Without one, or if it throws
		// TableRowsCreateException, the rowcount attribute is used; reflection failures abort
		// init. A non-numeric or absent rowcount keeps the current value, initially 20.
		try{
		if(element.hasAttribute("tablerowscreator")){
			String rowsCreator = getElement().getAttribute("tablerowscreator");
			TableRowsCreator creator = (TableRowsCreator) Class.forName(rowsCreator).newInstance();
			rowsOfPage = creator.getRowsOfPage(request,element);
			return;
		}
		} catch(TableRowsCreateException tc){
		}catch(InstantiationException ex1){ 
			throw new RuntimeException(ex1);
		}catch(IllegalAccessException ex1){
			throw new RuntimeException(ex1);
		}catch(ClassNotFoundException ex1){
			throw new RuntimeException(ex1);
		}
		//如果在指定的类中产生行数时出现异常的，那么就以rowcount作为行数的值。
		String rowcount = getElement().getAttribute("rowcount");
		if(rowcount != null && !rowcount.equals("")){
			try{
			rowsOfPage = Integer.parseInt(rowcount);
			}catch(NumberFormatException ex){
				System.out.println("页面默认行数错误!");
			}
		}
		
	}
}
