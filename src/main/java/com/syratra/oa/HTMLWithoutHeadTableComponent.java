/*
 * Renders a table with no header row by repeating row templates declared in the component's XML
 * element and filling the cells through the model. init keeps deep copies of every type="tr" row
 * as templates and rewrites the search and select-all handlers with names based on the component
 * name. service reads the rows and titlesize attributes. updateElement clears the declared body,
 * renames the result input, generates the rows and may drop the "more" element; createTableRows
 * depends on the templates and rowSize set earlier, and subclasses narrow the rendered range by
 * overriding createTableRows().
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**HTMLWithoutHeadTableComponent，实现的是无表头的普通表格组件 。
 * 名词解释：
 * 	tablebody:表体元素，生成的行都加入其中。
 * 	type="tr":行模板，可以有多个，按行号轮流使用。
 * 	template:行模板中放置单元格的元素，单元格按Model中列的type从行模板中取出。
 *  rows:表体显示行数，titlesize:传给Model的标题长度。
 *  more:即“更多”字样，remove="yes"时，若行数不超过rows则删除此元素。
 * 
 */
public class HTMLWithoutHeadTableComponent extends HTMLBasicComponent{
	
    /**<tr>节点*/
    protected Element tableLineElement = null;  //TR元素
    /**
     * Holds the cloned row templates in document order, and rows take them in turn by index.
     */
    private LinkedList tableRowElement= new LinkedList();//TR的集合
    
    /**表体显示行数*/
    protected int rowSize;
    
    /**
     * Passed to the model for each cell, and 40 when titlesize is absent.
     */
    protected int titleSize;

 	public HTMLWithoutHeadTableComponent(HTMLBasicComponent parent)throws Exception{
		super(parent);
	}
	
	public void init(HttpServletRequest request,Element e)throws Exception{
		super.init(request,e);
		
		LinkedList ls = ExtendElement.findElements(element, "type", "tr");
		if(ls.size()<1)throw new RuntimeException("缺少表体行元素，请在<tr>中加type='tr'属性");
		int trCount = ls.size();
		for(int i=0;i<trCount;i++){
			// The templates are deep clones, so later edits to the live element do not change
			// them; the field ends up holding the last template.
			tableLineElement = (Element) ((Element) ls.get(i)).cloneNode(true);
			tableRowElement.add(tableLineElement);
		}
		createSearch();
		setComid();
	}
	
	@Override
	public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
		super.service(request, response);
		String strRow = this.getElement().getAttribute("rows");
		if(strRow!=null&&!strRow.equals("")){
			// Without a rows attribute every model row is shown, and a non-numeric value throws
			// NumberFormatException here.
			rowSize = Integer.parseInt(strRow);
		}else{
			rowSize = ((HTMLWithoutHeadTableModel)model).getRowCount();
		}
		String strTitle = this.getElement().getAttribute("titlesize");
		if(strTitle!=null&&!strTitle.equals(""))titleSize = Integer.parseInt(strTitle);
		else titleSize =40;
	}
	
	//最多生成rowSize行
	protected void createTableRows(){
		int rows = ((HTMLWithoutHeadTableModel)model).getRowCount();
		// Caps the row count at rowSize: rows="5" with 12 model rows renders indexes 0 to 4, while
		// 3 model rows render all 3.
		if(rowSize<=rows)rows = rowSize;
		createTableRows(0,rows);
		
	}
	
	//把声明的tr看成一个模板，整行生成
	protected void createTableRows(int start,int end) {
		//取得表体的节点
		Element tablebody = (Element) element.getElementsByTagName("tablebody").item(0);
		
		//动态生成表体的每个列
		int count = ((HTMLWithoutHeadTableModel)model).getRowCount();
		// The loop stops at the end index or the row count, whichever is lower, so callers may
		// pass an end past the data.
		for(int i=start;i<end&&i<count;i++){
			//取TR元素
			int num = tableRowElement.size();
			// Row i uses template i mod the template count, so two templates alternate: rows 0, 2
			// and 4 take the first, rows 1 and 3 the second.
			Element tableLineElement = (Element) ((Element) tableRowElement.get(i%num)).cloneNode(true);
			Element tr = (Element) tableLineElement.cloneNode(true);
			
			// The cells are appended to the first template element under tr, while the lookups
			// below search the separate copy tableLineElement, which still holds every cell
			// template.
			ExtendElement.removeNodes(tr, "template");
			tablebody.appendChild(tr);
			
			// Cells are added in model column order, and the model fills each new cell given its
			// row index i, column j and titleSize.
			for (int j = 0; j < ((HTMLWithoutHeadTableModel)model).getColumnCount(); j++) {
				//取列的类型
				String colType = ((HTMLWithoutHeadTableModel)model).getType(j);
				//处理此列
				LinkedList list = ExtendElement.findElements(tableLineElement, "type", colType);
				// Each model column type needs a matching type element in the row template;
				// otherwise rendering stops with a RuntimeException naming the type.
				if(list.isEmpty()){
					throw new RuntimeException("模板缺少列,type="+colType+",model="+model);
				}
			 	Element tdElement =(Element) list.get(0);
				Element td =(Element) tdElement.cloneNode(true);	
				((Element) tr.getElementsByTagName("template").item(0)).appendChild(td);
				
				//通知Model此元素已经建成
				((HTMLWithoutHeadTableModel)model).modifyCellValue(td,this.getPage().getDocument(),i,j,this.titleSize);	
			}
		}
	}
	
	protected void updateElement()throws Exception{
		super.updateElement();
		
		//取消在XML中自定义的主体
		ExtendElement.removeNodes(element,"tablebody");
		
		NodeList list = element.getElementsByTagName("input");
		for(int i=0;i<list.getLength();i++){
			Element e = (Element) list.item(i);
			String name = e.getAttribute("name");
			// Only inputs named exactly resultdarpent become resultdarpent_<component name>, and
			// the select-all handler is pointed at that new name so several tables on one page
			// stay apart.
			if(name.equals("resultdarpent")){
				name = name.replaceAll(name,name+"_"+this.name);
				e.setAttribute("name", name);
				this.setComid(name);
			}
		}
		
		//根据定义，动态生成表内容
		createTableRows();
		
		//当行数不超过rowSize时，删除尾部的“更多...”
		if(this.canRemove())removeMoreButton();
		
	}
	/**
	 * Returns true only when the first type="more" element has remove="yes"; any other value, or
	 * no such element, keeps the element.
	 */
	public boolean canRemove(){
		LinkedList ls = ExtendElement.findElements(this.getElement(), "type", "more");
		Element more=null;
		if(ls.size()>0){
			more = (Element)ls.get(0);
			String tag = more.getAttribute("remove");
			if(tag!=null&&tag.equals("yes"))return true;
		}		
		return false;
	}
	//如用于“更多..”按钮
	public void  removeMoreButton(){
		int rows = ((HTMLWithoutHeadTableModel)model).getRowCount();
		// The element is removed only when every row fits: 8 rows with rowSize 10 removes it, 12
		// rows keeps it.
		if(rows<=rowSize){
			Element e = (Element) ExtendElement.findElements(this.getElement(), "type", "more").get(0);
			Element parent = (Element) e.getParentNode();
			parent.removeChild(e);
		}	
	}
	
	public void setComid(String name){
		//修改全选框
		LinkedList ls = ExtendElement.findElements(this.getElement(), "name", "selectall");
		if(ls.size()>0){
			Element e = (Element)ls.get(0);
			String onclick = e.getAttribute("onclick");
			// replaceAll changes every occurrence of comid in the handler.
			onclick = onclick.replaceAll("comid",name);
			e.setAttribute("onclick",onclick );
		}	
	}
	
	public void createSearch(){
		 Iterator iter = ExtendElement.findElements(element,"search","search").iterator();
		while(iter.hasNext()){
		 	Element search =(Element) iter.next();
		 	// Only the first #compid# marker in each handler is replaced with the component name.
		 	String oncli =search.getAttribute("onclick").replaceFirst("#compid#", this.getName());
		 	search.setAttribute("onclick", oncli); 
		}
	}
	public void setComid(){
		//修改全选框
		LinkedList ls = ExtendElement.findElements(this.getElement(), "name", "selectall");
		if(ls.size()>0){
			Element e = (Element)ls.get(0);
			String onclick = e.getAttribute("onclick");
			// The prefix resultdarpent_ matches the name that updateElement gives the result
			// input.
			onclick = onclick.replaceAll("comid","resultdarpent_"+this.name);
			e.setAttribute("onclick",onclick);
		}
		
		//修改隐藏域名字
		ls = ExtendElement.findElements(this.getElement(), "name", "comid");
		// The hidden comid field takes precedence, and secondcomid is set only when no comid field
		// exists.
		if(ls.size()>0){
		    Element e = (Element)ls.get(0);
		    e.setAttribute("value", "resultdarpent_"+ this.name);
		}else{
			ls = ExtendElement.findElements(this.getElement(), "name", "secondcomid");
		    if(ls.size()>0){
		    	 Element e = (Element)ls.get(0);
		    	 e.setAttribute("value", "resultdarpent_"+ this.name);
		    }
		}
	}

}
