/*
 * Builds the cells of a title list table from a component's configuration element, checking
 * separate edit and view rights. init reads rows, title size, numbering and a column path,
 * resolves the column (falling back to the "point" request parameter), loads its released contents
 * in reverse order, collects named title styles and removes the first style block from the page.
 * The table code then calls getRowCount, getColumnCount and modifyCellValue per cell, which clones
 * a style into the cell and writes the content's id into onclick links. Without the view right,
 * updatePageElement removes the whole component from the page; otherwise it fills in the "more"
 * link. setComponent and init must run before the other calls.
 */
package com.syratra.website;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 显示列表
 */
public class TitleListViewModel implements HTMLTableModel,Comparator{
	//为每个登录用户取得的权限数据
	private boolean hasRight = false;
	/**
	 * Checked in updatePageElement; false removes the component from the page.
	 */
	private boolean hasReadRight = false;
	
	//模板组件的配置文件
	protected HTMLBasicComponent component = null;

	/**
	 * Set by init and read by cell rendering and the "more" link.
	 */
	private Column column = null;
	
	//显示的行数
	private int rows;
	
	/**
	 * Any non-empty "number" attribute turns this on, whatever its value.
	 */
	private boolean number = false;
	
	/**
	 * Maximum shown title length, including the three-dot ellipsis.
	 */
	private int titleSize;
	
	/**
	 * Row index in modifyCellValue indexes this list directly.
	 */
	private LinkedList contents = new LinkedList();
	
	
	/**
	 * 初始化后台的数据，读取component的配置文件
	 * @param request
	 * @throws Exception
	 */
	public void init(HttpServletRequest request) throws Exception {
		User user = (User)request.getSession().getAttribute("loginUser");
		//读取配置文件,取得显示的行数
		Element element = component.getElement();
		// A missing or non-numeric attribute makes parseInt throw, so init fails.
		rows = Integer.parseInt(element.getAttribute("rows"));
		titleSize = Integer.parseInt(element.getAttribute("titlesize"));
		String num = element.getAttribute("number");
		if(num != null && !num.equals("")){
			number = true;
		}
		String columnPath = element.getAttribute("columnpath");
		//根据栏目路径取得该栏目对象
		column = getColumnByPath(columnPath);
		// The request parameter is treated as an entity id only when no column has the configured
		// path.
		if(column == null){
			column = (Column)EntityManager.getInstance().getObject(request.getParameter("point"));
		}
		if(column == null) throw new Exception("栏目名出错 : "+columnPath);
		
		contents.addAll(column.getRelease());
		// Reversal puts the last released item at row 0.
		Collections.reverse(contents);
		
		
		//将'titlestyles'标签下的'titlestyle'标签装入hashtable中
		column.setTitleStyles(addStyle(component.getElement()));
		//删除'titlestyles'标签部分
		Node temp = component.getElement().getElementsByTagName("titlestyles").item(0);
		// Only the first "titlestyles" element is removed; if there is none, temp is null and init
		// throws.
		temp.getParentNode().removeChild(temp);
		
		// The edit right sets the column count and whether modify and delete links stay.
		hasRight = ResourceTool.hasRight(user,column,new RightType("编辑"));			
		hasReadRight = ResourceTool.hasRight(user,column,new RightType("查看"));			
		
	}
	
	/**
	 * 将'titlestyles'标签下的'titlestyle'标签装入hashtable中
	 * @param e
	 * @return
	 * @throws Exception
	 */
	public Hashtable addStyle(Element e) throws Exception{
		// A later "titlestyle" with the same name replaces an earlier one.
		Hashtable result = new Hashtable();
		NodeList list = e.getElementsByTagName("titlestyle");
		for(int i = 0;i < list.getLength();i++){
			Element ee = (Element)list.item(i);
			String name = ee.getAttribute("name");
			BasicStyle style = new BasicStyle(ee);
			style.setName(name);
			result.put(name,style);
		}
		
		return result;
	}

	
	/**
	 * When several columns share the path, the last match wins; null is returned when none
	 * matches.
	 */
	public Column getColumnByPath(String path) throws Exception{
		Column result = null;
		LinkedList list = EntityManager.getInstance().getObjects("com.syratra.website.Column");
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			BasicResource item = (BasicResource)iter.next();
			if(item.getPath().equals(path)){
				result = (Column)item;
			}
		}
		return result;
	}
	
	public int getColumnCount() {
		// Three cells per row with the edit right, otherwise only the link cell.
		if(hasRight)   return 3;
		else return 1;
	}

	public String getColumnName(int index) {
		return "\ue5e5";
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public int getRowCount() {		
		// For example, 10 contents with rows 6 gives 6 rows.
		if(contents.size()<rows){
			return contents.size();
		}else{
			return rows;			
		}
	}
	
	/**
	 * 说明:取得第col列的类型
	 *  - link : 栏目链接
	 *  - delete : 删除
	 *  - modify : 编辑
	 * @param col
	 * @return
	 */
	public String getType(int col){
		String[] types = {"link","modify","delete"};
		// A col outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return types[col];
	}

	/**
	 * target标签是否出现，根据用户权限情况
	 */
	public void modifyCellValue(Element td,Document doc,int row,int col) {
		if(row<contents.size()){
			Content cont = (Content)contents.get(row);
			try{
				if(col == 0){
				
					String styleName = cont.getTitle().getStyleName();
					
					// A missing style is only logged; the link and title steps still run.
					BasicStyle bs = (BasicStyle)column.getTitleStyles().get(styleName);
					if(bs == null) {
						System.out.println("在'" + column.getPath() + "'栏目中找不到名称为 ‘" + styleName + "’ 的风格元素");
					}else{
					Element styleElement = bs.getSelfElement();
					styleElement = getTitleElement(styleElement,cont);

					// The style element is a template shared by every row, so a deep clone is
					// appended.
					td.appendChild(styleElement.cloneNode(true));
					}
					
					LinkedList links = ExtendElement.findElements(td,"type","link");
					
					if(links.size() != 0){
						Element link = (Element)links.get(0);
						String value = link.getAttribute("onclick");
						// Every "id=" match gets the id appended; unlike the view-only case
						// elsewhere, no read-only flag is added.
						value = value.replaceAll("id=",("id="+cont.getID()));
						value = value.replaceAll("templatename=","templatename="+((String)cont.getAttributes().get("templatenames")));
						link.setAttribute("onclick",value);
					}
					
					
					String titleContent = cont.getTitle().getTitleContent();
					if(number){
						titleContent = getNumber(row) + titleContent;
					}
					// With titleSize 20, a 25-character title becomes 17 characters plus "...";
					// titleSize below 3 makes substring throw, which the catch below prints.
					if(titleContent.length()>=this.titleSize){
						String titleString = titleContent.substring(0,this.titleSize-3);
						titleString += "...";
						ExtendElement.replaceElementContext(td,doc.createTextNode(titleString));
					}else{
						ExtendElement.replaceElementContext(td,doc.createTextNode(titleContent));					
					}
										
					NodeList nl = td.getElementsByTagName("content");
					if(nl.getLength()>0){
						Element contentElement = (Element)nl.item(0);
						String contentShowStr = replaceContent(contentElement,cont);
						ExtendElement.replaceElementContext(contentElement,doc.createTextNode(contentShowStr));
					}
					
				}else if(col == 1){
					if(hasRight){
						// Without the right the link is removed; a cell with no link makes get(0)
						// throw, caught below.
						Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
						String str = e.getAttribute("onclick");
						
						str = str.replaceAll("id=",("id="+cont.getID()));
						e.setAttribute("onclick",str);
					}else{
						Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
						e.getParentNode().removeChild(e);
					}
				}else if(col == 2){
					if(hasRight){
						Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
						String str = e.getAttribute("onclick");
						
						str = str.replaceAll("id=",("id="+cont.getID()));
						e.setAttribute("onclick",str);
					}else{
						Element e = (Element)ExtendElement.findElements(td,"type","link").get(0);
						e.getParentNode().removeChild(e);
					}
				}
			}catch(Exception e){
				// A failing cell is printed and left partly filled; other cells still render.
				e.printStackTrace();
			}
		}
	}
	
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{

	}
	
	public void setCondition(String condition) {

	}

	/**
	 * 设置更多标签的链接地址
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception{
		//判断权限
			if(!hasReadRight){
				// Removing the component's own element drops the whole list from the page, and
				// returning skips the "more" link.
				Node node = component.getElement();
				node.getParentNode().removeChild(node);
				return;
			}
		//1.获取更多标签所在的元素
		LinkedList ls = ExtendElement.findElements(c.getElement(),"type","more");
		//2.替换第一个地址中的值
		if(ls.size()>0){
			Element more = (Element)ls.get(0);
			String linkValue = more.getAttribute("onclick");
			// Appends the column id after each "columnid=" in the onclick text.
			linkValue = linkValue.replaceAll("columnid=",("columnid="+column.getID()));
			more.setAttribute("onclick",linkValue);
		}
		
		
	}

	/**
	 * 使content封装的对象可以从大到小排序
	 */
	public int compare(Object s, Object d) {
		// Orders by numeric id, largest first; a non-numeric id makes parseInt throw.
		String sid = ((Entity)s).getID();
		String did = ((Entity)d).getID();
		if(Integer.parseInt(sid)>Integer.parseInt(did)){
			return -1;
		}else if(Integer.parseInt(sid)==Integer.parseInt(did)) {
			return 0;
		}else{
			return 1;
		}
	}
	
	/**
	 * 设置标题上的时间显示
	 * @param e
	 * @param c
	 */
	private Element getTitleElement(Element e,Content c){
			NodeList nl = e.getElementsByTagName("releasetime");
			if(nl.getLength()>0){
				Element time = (Element)nl.item(0);
				// Writes the full raw release time into the first "releasetime" element of the
				// shared template, creating the text node from the page's document.
				ExtendElement.replaceElementContext(time,component.getPage().getDocument().createTextNode((String)c.getAttributes().get("releasetime")));
		}
		return e;
	}
	
	private String getNumber(int row){
		// Rows are zero-based, so row 0 becomes "1.".
		row++;
		String result = Integer.toString(row);
		
		return result + ".";
	}
	
	private String replaceContent(Element e,Content c){
		// With size 50 and an 80-character body the result is 50 characters plus "..."; a shorter
		// body is returned whole.
		int contentShowSize = Integer.parseInt(e.getAttribute("size"));
		String contentStr = c.getContent();
		int contentSize = contentStr.length();
		String contentShowStr = "";
		if(contentShowSize<contentSize){
			contentShowStr = contentStr.substring(0,contentShowSize)+"...";
		}else{
			contentShowStr = contentStr.substring(0,contentSize);
		}
		return contentShowStr;
	}
}
