/*
 * Builds an eight-column table of the contents that the logged-in user may audit, and toggles
 * their release state when the page posts back a selection. Each request first runs service. It
 * gathers contents from every column where the user holds the "审核" right, reverses them, and moves
 * items not in state "已发布" ahead of released ones. It then applies any submitted result. The
 * renderer reads the shared contents list and titleSize through getRowCount and modifyCellValue,
 * so init must set titleSize and service must fill contents before cells are drawn.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewsAuditingTableModel implements HTMLTableModel{

	protected HTMLBasicComponent component = null;
	/**
	 * Title length limit from the component's "titlesize" attribute; titles at or above it are cut
	 * to titleSize-3 characters plus "...".
	 */
	protected int titleSize;
	
	/**
	 * One Content per table row, indexed by row number in modifyCellValue; service replaces it on
	 * each request.
	 */
	protected LinkedList contents = new LinkedList();
	protected Collection columns = new LinkedList();
	
	/**
	 * Taken from the session in service and reused by setResult for the right check and for the
	 * releaseuser value.
	 */
	protected User user;
	
	public void init(HttpServletRequest request)throws Exception{
		Element element = component.getElement();
		
		// An absent attribute reads as "" and a non-numeric one fails too; both make
		// Integer.parseInt throw, so the component element must carry a numeric titlesize.
		titleSize = Integer.parseInt(element.getAttribute("titlesize"));
	}

	public int getColumnCount() {
		return 8;
	}

	public String getColumnName(int index) {
		// Indices must stay aligned with getType and the branches of modifyCellValue; an index
		// outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		String name[] = {"标题名","所在栏目","采编人","采编日期","开始发布日期","停止发布日期","状态通过","审核"};
		
		return name[index];
	}

	public String getColumnEname(int index) {
		return "";
	}

	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		return contents.size();
	}

	public String getType(int col) {
		// "link" marks column 0 as the clickable title and "check" marks column 7 as the checkbox;
		// the rest are plain cells.
		String []types = {"link","td","td","td","td","td","td","check"};
		
		return types[col];
	}

	
	/* (non-Javadoc)
	 * @see com.syratra.htmlcomponent.HTMLTableModel#modifyCellValue(org.w3c.dom.Element, org.w3c.dom.Document, int, int)
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		Content cont = (Content)contents.get(row);
		
		// A failure in one cell, such as a missing attribute or template element, is printed
		// rather than propagated.
		try{
			if(col == 0){
				LinkedList links = ExtendElement.findElements(td,"type","link");
				if(links.size() != 0){
					Element link = (Element)links.get(0);
					String value = link.getAttribute("onclick");
					// The content ID is inserted after each "id=" in the onclick script, e.g.
					// "open('view?id=')" with ID 42 becomes "open('view?id=42')".
					value = value.replaceAll("id=",new StringBuilder().append("id=").append(cont.getID()).toString());
					value = value.replaceAll("templatename=",
							new StringBuilder().append("templatename=").append((String)cont.getAttributes().get("templatenames")).toString());
					link.setAttribute("onclick",value);
				}
				
				String titleContent = cont.getTitle().getTitleContent();
				
				// With titleSize 10, a 12-character title becomes its first 7 characters plus
				// "...", 10 in all; a title of exactly 10 characters is shortened the same way.
				if(titleContent.length() >= titleSize){
					String titleString = titleContent.substring(0,titleSize-3)+"...";
					ExtendElement.replaceElementContext(td,doc.createTextNode(titleString));
				}else{
					ExtendElement.replaceElementContext(td,doc.createTextNode(titleContent));
				}
			}else if(col == 1){
				String path = cont.getColumn().getPath();
				ExtendElement.replaceElementContext(td,doc.createTextNode(path));
			}else if(col == 2){
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("username")));
			}else if(col == 3){
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("finishtime")));
			}else if(col == 4){
				// Start and stop dates are optional: null becomes a single space, while the other
				// columns pass their attribute through as is.
				String st = (String)cont.getAttributes().get("startdate");
				if(st == null){
					st = " ";
				}
				ExtendElement.replaceElementContext(td,doc.createTextNode(st));
			}else if(col == 5){
				String en = (String)cont.getAttributes().get("enddate");
				if(en == null){
					en = " ";
				}
				ExtendElement.replaceElementContext(td,doc.createTextNode(en));
			}else if(col == 6){
				ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("state")));
			}else if(col == 7){
				// The first descendant marked choice="true" is the checkbox; its name is replaced
				// with the content ID so the selection identifies the content.
				Element e = (Element)ExtendElement.findElements(td,"choice","true").get(0);
				String str = e.getAttribute("name");
				str = str.replaceAll(str,cont.getID());
				e.setAttribute("name",str);
				// Released contents start checked; a content with no state throws here and lands
				// in the catch.
				if(cont.getAttributes().get("state").equals("已发布")){
					e.setAttribute("checked","checked");
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		user = (User)request.getSession().getAttribute("loginUser");
		contents = getAuditingContents(user);
		// Reversing then grouping gives unreleased items first and released ones after, each in
		// reversed order: [A released, B, C] becomes [C, B, A].
		Collections.reverse(contents);
		LinkedList list = group(contents);
		// group returns a new list, so its elements are copied back into contents.
		contents.clear();
		contents.addAll(list);
		
		// The posted field is "resultdarpent_" plus the component name; an absent or empty value
		// skips setResult.
		String result = request.getParameter(new StringBuilder().append("resultdarpent_").append(component.getName()).toString());
		if(result !=null && !result.equals("")){
			setResult(result);
		}
	}

	public void setCondition(String condition) {
	}
	
	public void updatePageElement(HTMLBasicComponent c)throws Exception{
	}
	
	
	/**
	 * Walks every column known to the EntityManager and collects the contents of those where the
	 * user holds the "审核" right, in column order.
	 */
	public LinkedList getAuditingContents(User user)throws Exception{
		LinkedList result = new LinkedList();
		
		LinkedList columns = EntityManager.getInstance().getObjects("com.syratra.website.Column");
		for(int i = 0;i < columns.size();i++){
			Column column = (Column)columns.get(i);
			if(ResourceTool.hasRight(user,column,new RightType("审核"))){
				result.addAll(column.getContents());
			}
		}
		
		return result;
	}
	
	/**
	 * For each listed ID that resolves to a Content in a column the user may audit, state "已发布"
	 * flips to "未发布" with isrelease false. Any other state gets isrelease true, release time and
	 * user, and becomes "已发布" unless checkStrart finds a later start date.
	 */
	public void setResult(String result)throws Exception{
		LinkedList items = Tools.stringToLinkedList(result);
		for(int i = 0;i < items.size();i++){
			Content content = (Content)ManagerGroup.getManagerGroup().getObject((String)items.get(i));
			if(content != null && ResourceTool.hasRight(user,content.getColumn(),new RightType("审核"))){
				if(content.getAttributes().get("state").equals("已发布")){
					content.getAttributes().put("state","未发布");
					content.getAttributes().put("isrelease","false");
				}else{
					content.getAttributes().put("isrelease","true");
					String currentdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					// Today in "yyyy-MM-dd" form is turned into a yyyyMMdd integer, so it compares
					// with the start date by plain integer order.
					int current = getDate(currentdate);
					checkStrart(content,current);
					String time = Tools.getTimeOfToday();
					content.getAttributes().put("releasetime",time);
					content.getAttributes().put("releaseuser",user.getAttributes().get("name"));
				}
				content.update();
			}
			
			// Runs for every listed item, skipped ones included, so the page closes itself on load
			// after handling a submitted selection.
			Element body = (Element)component.getPage().getDocument().getElementsByTagName("body").item(0);
			body.setAttribute("onload","window.close()");
		}
	}
	
	/**
	 * Stable partition: each group keeps its incoming order, and items without state "已发布" go
	 * first; a content with no state throws a NullPointerException.
	 */
	public LinkedList group(LinkedList list)throws Exception{
		LinkedList okrealease = new LinkedList();
		LinkedList notrealease = new LinkedList();
		
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			Content item = (Content)iter.next();
			if(item.getAttributes().get("state").equals("已发布")){
				okrealease.add(item);
			}else{
				notrealease.add(item);
			}
		}
		
		notrealease.addAll(okrealease);
		
		return notrealease;
	}
	
	/**
	 * Publishes unless a parseable start date lies after today, e.g. start 20 against today 10
	 * returns early. A blank, malformed or zero-parsed date publishes at once.
	 */
	private void checkStrart(Content c,int currentdate)throws Exception{
		String startdate = (String)c.getAttributes().get("startdate");
		if(startdate != null && !startdate.equals("")){
			try{
				int start = getDate(startdate);
				if(start != 0 && currentdate != 0){
					if(start > currentdate){
						return;	
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		c.getAttributes().put("state","已发布");
	}
	
	/**
	 * Reads characters 0-3, 5-6 and 8-9, so "yyyy-MM-dd" becomes the number yyyyMMdd; shorter or
	 * non-numeric input returns 0.
	 */
	private int getDate(String date){
		int i = 0;
		try{
			date = new StringBuilder().append(date.substring(0,4)).append(date.substring(5,7)).append(date.substring(8,10)).toString();
			i = Integer.parseInt(date);
		}catch(Exception e){
		}
		
		return i;
	}

}
