/*
 * Builds the cells of a title list table from a component's configuration element. init reads
 * rows, title size, numbering and a column path from attributes and resolves the column, falling
 * back to the "point" request parameter. It loads the column's released contents in reverse order,
 * collects the named title styles and checks the user's edit right. The table code then asks
 * getRowCount and getColumnCount and calls modifyCellValue per cell, which clones a style element
 * into the cell and writes the content's id into onclick links. updatePageElement and service fill
 * in the "more" link and the total count, and all of these read state that init sets, so
 * setComponent and init must run first.
 */
package com.syratra.website;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.oa.HTMLWithoutHeadTableModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.LicensePolicyTool;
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
import org.w3c.dom.NodeList;

/**
 * 通过配置文件中的数据,为每个登录用户取得模板的数据(标题列表).
 */
public class TitleListModel implements HTMLWithoutHeadTableModel,Comparator{
	//为每个登录用户取得的权限数据
	private boolean hasRight = false;
	//模板组件的配置文件
	protected HTMLBasicComponent component = null;
	/**
	 * Set by init; cell rendering and the "more" link read it, so they need init to have run.
	 */
	private Column column = null;
	//显示的行数
	private int rows;

	
	/**
	 * Any non-empty "number" attribute turns this on, whatever its value, and getNumber then
	 * prefixes each title.
	 */
	private boolean number = false;
	
	/**
	 * Maximum shown title length, including the three-dot ellipsis added by modifyCellValue.
	 */
	private int titleSize;
	
	/**
	 * Row index in modifyCellValue indexes this list directly, so its order is the display order.
	 */
	private LinkedList contents = new LinkedList();
	
	
	/**
	 * 初始化后台的数据，读取component的配置文件
	 * @param request
	 * @throws Exception
	 */
	public void init(HttpServletRequest request) throws Exception {
		// Used only for the edit-right check at the end of init.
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
		// Path lookup comes first; the request parameter is treated as an entity id only when no
		// column has that path.
		if(column == null){
			column = (Column)EntityManager.getInstance().getObject(request.getParameter("point"));
		}
		if(column == null) throw new Exception("栏目名出错 : "+columnPath);
		
		contents.addAll(column.getRelease());
		// Reversal puts the last released item at row 0.
		Collections.reverse(contents);
		
		
		//取得该栏目的样式的属性设置
		column.setTitleStyles(addStyle(component.getElement()));
		
		//NodeList是动态的,每次删除第一个'titlestyles'标签
		NodeList nl = component.getElement().getElementsByTagName("titlestyles");
		// The length is taken once because the live list shrinks after each removal, so the loop
		// always removes item 0; indexing by i would skip every other element.
		int lenth = nl.getLength();
		for(int i=0; i<lenth; i++){
			Element styles = (Element)nl.item(0);
			styles.getParentNode().removeChild(styles);
		}
		// This flag sets the column count and whether the title link is made read-only.
		hasRight = LicensePolicyTool.hasRight(user,column,"编辑新闻");
	}
	
	/**
	 * Wraps each "titlestyle" descendant in a BasicStyle keyed by its name attribute; a later
	 * element with the same name replaces an earlier one.
	 */
	public Hashtable addStyle(Element e) throws Exception{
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
	 * Scans every Column entity; when several share the path, the last match wins, and null is
	 * returned when none matches.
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
		// Three cells per row (link, modify, delete, as getType maps them) with the edit right,
		// otherwise only the link cell.
		if(hasRight) return 3;
		else return 1;
	}

	public String getColumnName(int index) {
		return "\ue5e5";
	}

	public int getRowCount() {		
		// For example, 10 contents with rows 6 gives 6 rows, and 4 contents gives 4.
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
	public void modifyCellValue(Element td,Document doc,int row,int col,int titleSize) {
		// Rows beyond the loaded contents are left untouched.
		if(row<contents.size()){
			Content cont = (Content)contents.get(row);
			try{
				if(col == 0){
				
					String styleName = cont.getTitle().getStyleName();
					
					// A missing style is only logged; the cell then gets no style element but the
					// link and title steps still run.
					BasicStyle bs = (BasicStyle)column.getTitleStyles().get(styleName);
					if(bs == null) {
						System.out.println("在'" + column.getPath() + "'栏目中找不到名称为 ‘" + styleName + "’ 的风格元素");
					}else{
					Element styleElement = bs.getSelfElement();
					styleElement = getTitleElement(styleElement,cont);

					// The style element is a template shared by every row, so a deep clone is
					// appended rather than the element itself.
					td.appendChild(styleElement.cloneNode(true));
					}
					
					LinkedList links = ExtendElement.findElements(td,"type","link");
					
					if(links.size() != 0){
						Element link = (Element)links.get(0);
						String value = link.getAttribute("onclick");
						// replaceAll appends the id after every "id=" match, e.g. "open('v?id=')"
						// with id 42 becomes "open('v?id=42')".
						value = value.replaceAll("id=",("id="+cont.getID()));
						value = value.replaceAll("templatename=","templatename="+((String)cont.getAttributes().get("templatenames")));
						if(!hasRight){ //用户无权限对该栏目进行编辑,只读
						
							// Inserts the flag before the last single quote: "open('v?id=42')"
							// becomes "open('v?id=42&readonly=readonly')"; with no quote the
							// substring throws and the catch below prints it.
							int quoteIndex = value.lastIndexOf("'");
							String front = value.substring(0,quoteIndex);
							String after = value.substring(quoteIndex,value.length());
							value = front + "&readonly=readonly" + after;
						}
						
						link.setAttribute("onclick",value);
					}
					String titleContent = cont.getTitle().getTitleContent();
					// Row 0 gets the prefix "1.", which counts toward the title length.
					if(number){
						titleContent = getNumber(row) + titleContent;
					}
					// With titleSize 20, a 25-character title becomes 17 characters plus "...", 20
					// in all; a title of exactly 20 is cut as well.
					if(titleContent.length()>=this.titleSize){
						String titleString = titleContent.substring(0,this.titleSize-3);
						titleString += "...";
						ExtendElement.replaceElementContext(td,doc.createTextNode(titleString));
					}else{
						ExtendElement.replaceElementContext(td,doc.createTextNode(titleContent));					
					}
										
					// Only the first "content" element is filled, with the body shortened by
					// replaceContent.
					NodeList nl = td.getElementsByTagName("content");
					if(nl.getLength()>0){
						Element contentElement = (Element)nl.item(0);
						String contentShowStr = replaceContent(contentElement,cont);
						ExtendElement.replaceElementContext(contentElement,doc.createTextNode(contentShowStr));
					}
					
				}else if(col == 1){
					// Without the right the link element is removed rather than disabled; if the
					// cell has no link, get(0) throws and the catch prints it.
					if(hasRight){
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
				// Any failure in one cell is printed and leaves that cell partly filled; the
				// remaining cells still render.
				e.printStackTrace();
			}
		}
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * Writes the full content count, not the row-limited count, into the component's "count"
	 * element.
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		Document doc = component.getPage().getDocument();
		showRowCount(doc);
	}
	
	public void setCondition(String condition) {

	}


	public void setCondition(Hashtable condition) {

	}
	
	/**
	 * 设置更多标签的链接地址
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception{
		//1.获取更多标签所在的元素
		LinkedList ls = ExtendElement.findElements(c.getElement(),"type","more");
		//2.替换第一个地址中的值
		if(ls.size()>0){
			Element more = (Element)ls.get(0);
			String linkValue = more.getAttribute("onclick");
			// Appends the column id after each "columnid=" in the onclick text.
			linkValue = linkValue.replaceAll("columnid=",("columnid="+column.getID()));
			more.setAttribute("onclick",linkValue);
			//设置隐藏显示
			more.setAttribute("style","display:block");
			//当新闻条数不超过6时，不显示更多
			if(contents.size()<=6){
				// Hidden when there are 6 or fewer contents regardless of rows, e.g. 6 hides it
				// and 7 shows it.
				more.setAttribute("style","display:none");
			}
		}
		
		
	}

	/**
	 * 使content封装的对象可以从大到小排序
	 */
	public int compare(Object s, Object d) {
		// Orders by numeric id, largest first, so "12" sorts before "9"; a non-numeric id makes
		// parseInt throw.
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
			// Fills the first "releasetime" element of the template itself, which is then cloned
			// by the caller: time="time" gives the raw value, a component showtime="showtime"
			// gives its first 16 characters in brackets, otherwise the part before the first space
			// in brackets, and a value with no space leaves the element unchanged.
			NodeList nl = e.getElementsByTagName("releasetime");
			if(nl.getLength()>0){
				Element time = (Element)nl.item(0);
				String str = time.getAttribute("time");
				if(str != null && str.equals("time")){
					ExtendElement.replaceElementContext(time,(String)c.getAttributes().get("releasetime"));
				}else{
					String t = (String)c.getAttributes().get("releasetime");
					if(t!=null && !t.equals("")){
						String showtime = component.getElement().getAttribute("showtime");
						if(showtime!=null && showtime.equals("showtime")){
							ExtendElement.replaceElementContext(time,"【"+t.substring(0,Math.min(16,t.length()))+"】");
						}else{ 
							int index = t.indexOf(" ");
							if(index != -1){
								ExtendElement.replaceElementContext(time,"【"+t.substring(0,index)+"】");
							}
						}
					}
				}
		}
		return e;
	}
	
	private String getNumber(int row){
		// Rows are zero-based, so row 2 becomes "3.".
		row++;
		String result = Integer.toString(row);
		
		return result + ".";
	}
	
	private String replaceContent(Element e,Content c){
		// With size 50 and an 80-character body the result is 50 characters plus "..."; a body of
		// 50 or fewer is returned whole.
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

	public void removeMoreButton() {
		if(contents.size()<=rows){
			
		}
	}

	/**
	 * Fills only the first "count" element; with none, nothing changes.
	 */
	public void showRowCount(Document doc) {
		//拼接成字符
		String count = Integer.toString(contents.size());
		//找到标签
		NodeList nl = component.getElement().getElementsByTagName("count");
		if(nl.getLength()>0){
			Element e = (Element)nl.item(0);
			ExtendElement.replaceElementContext(e,doc.createTextNode(count));
		}
	}
}
