/*
 * Builds the table of a column's published contents for a page component: init picks the column
 * from the request, loads its released contents newest-first, fills in the add button and column
 * name, and decides edit rights. The component then asks for counts and column types and calls
 * modifyCellValue once per cell, so init must run after setComponent and before any cell is
 * rendered. Each title cell is built from a copy of the column's title style element, with the
 * release time, content ID, template name and a possibly numbered, shortened title filled in.
 * Users without the edit right get only the title column and no add button.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.resource.ResourceTool;
import com.syratra.resource.RightType;
import com.syratra.user.User;

import java.util.Collections;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 该模型用以显示所有已发布新闻的表格的模型。
 * 
 */
public class AllTitleListModel implements HTMLTableModel {
    protected HTMLBasicComponent component = null;
    private Column column = null;
    private boolean hasRight = false;
    private boolean number=true;//标题是否显示数字序号
    private int titleSize;//标题显示长度，由页面配置传入
    private LinkedList contents = new LinkedList();

    public void init(HttpServletRequest request) throws Exception {
        // The "point" parameter is tried only when "columnid" finds no object; if both fail,
        // column stays null and the calls below throw.
        column = (Column) EntityManager.getInstance().getObject(
                request.getParameter("columnid"));
        if (column == null) {
            column = (Column) EntityManager.getInstance().getObject(
                    request.getParameter("point"));
        }
        Element e=component.getElement();
        // A missing or non-numeric titlesize attribute makes parseInt throw, so init fails before
        // any content is loaded.
        titleSize=Integer.parseInt(e.getAttribute("titlesize"));
        contents.addAll(column.getRelease());
        // getRelease keeps the column's stored order, so reversing it puts the most recently added
        // content in row 0.
        Collections.reverse(contents);
        // 修改添加按钮的action
        Element addButton = (Element) ExtendElement.findElements(component.getElement(), "buttontype", "add").get(0);
        String value = addButton.getAttribute("onclick");
        // replaceAll treats "columnid=" as a pattern and puts the column ID after every match in
        // the handler text.
        value = value.replaceAll("columnid=", "columnid="+ column.getID());
        addButton.setAttribute("onclick", value);
        // 当前栏目名称
        Element columnName = (Element) ExtendElement.findElements(
                component.getElement(), "type", "columnname").get(0);
        ExtendElement.replaceElementContext(
                columnName,
                component.getPage().getDocument().createTextNode(
                        (String) column.getAttributes().get("name")));
        // 是否有编辑权限
        User user = (User) request.getSession().getAttribute("loginUser");
        // The same right decides whether the modify and delete columns exist (getColumnCount) and
        // whether the add button stays.
        hasRight = ResourceTool.hasRight(user, column, new RightType("编辑"));
        if (!hasRight) {
            // The button is removed only after its onclick was rewritten, so the rewrite above
            // always runs, even when the button is removed.
            addButton.getParentNode().removeChild(addButton);
        }
        //是否显示数字序号
    	String nonumber=component.getElement().getAttribute("nonumber");
    	if(nonumber!=null&&nonumber.equals("nonumber")){
    		number=false;
    	}
    }
    
    
    public int getColumnCount() {
        // 是否有编辑权限
        if (hasRight) {
            // Three columns match the three entries in getType; without the right only index 0,
            // the title link, is rendered.
            return 3;
        } else {
            return 1;
        }
    }
    public String getColumnName(int index) {
        return "\ue5e5";
    }
    public String getColumnEname(int index){
        return "";
    }
    public Object getDatas() {
        return null;
    }
    public int getRowCount() {
        return contents.size();
    }
    public String getType(int col) {
        String[] types = { "link", "modify", "delete" };
        // col must be 0 to 2; a larger index throws ArrayIndexOutOfBoundsException.
        return types[col];
    }
    public void modifyCellValue(Element td, Document doc, int row, int col) {
        // row indexes the reversed release list built in init, so row 0 is the newest published
        // content.
        Content cont = (Content) contents.get(row);
        try {
        	if(col==0){
        		//目录名字
                Element styleElement = ((BasicStyle) column.getTitleStyles().get(cont.getTitle().getStyleName()))
                .getSelfElement();
                // The style element is deep-copied and imported so that each row gets its own
                // nodes owned by the output document, and the shared style template is not
                // changed.
                Node node = styleElement.cloneNode(true);
                node = doc.importNode(node, true);
                node=getTitleElement((Element)node,cont);//标题显示相关内容（发布人、日期等）
        	    td.appendChild(node);
        	    LinkedList links = ExtendElement.findElements(td, "type", "link");
                Element link = (Element) links.get(0);
                String value = link.getAttribute("onclick");
                // Every "id=" in the link's handler, including inside longer names, gets the
                // content ID appended.
                value = value.replaceAll("id=", "id=" + cont.getID());
                value=value.replaceAll("templatename=", "templatename="+(String)cont.getAttributes().get("templatenames"));
                link.setAttribute("onclick", value);
        	    String titleContent=cont.getTitle().getTitleContent();//标题
        	    if(number){//添加数字序号
        	    	titleContent=getNumber(row)+titleContent;
        	    }
        	    // With titlesize 20, a 25-character title becomes its first 17 characters plus
        	    // "...", 20 in all; a title of exactly 20 is also cut, because the test is >=.
        	    if(titleContent.length()>=titleSize){//判断标题长度是否越界，过长则截取
        	    	ExtendElement.replaceElementContext(td, doc.createTextNode(titleContent.substring(0,(titleSize-3))+"..."));
        	    }else{
        	    	ExtendElement.replaceElementContext(td, doc.createTextNode(titleContent));//添加标题
        	    }
        	    //remove content
        	    NodeList nl = td.getElementsByTagName("content");
        	    // Only the first content element is removed from the cell, so only the title part
        	    // of the style copy is shown.
        	    if(nl.getLength()>0){
        	    	Element contentElement = (Element)nl.item(0);
        	    	contentElement.getParentNode().removeChild(contentElement);
        	    }
        	}else if (col == 1) {
                Element e = (Element) ExtendElement.findElements(td, "type",
                        "link").get(0);
                String str = e.getAttribute("onclick");
                str = str.replaceAll("id=", "id=" + cont.getID());
                e.setAttribute("onclick", str);
            } else if (col == 2) {//col=2
                Element e = (Element) ExtendElement.findElements(td, "type",
                        "link").get(0);
                String str = e.getAttribute("onclick");
                str = str.replaceAll("id=", "id=" + cont.getID());
                e.setAttribute("onclick", str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setComponent(HTMLBasicComponent component) {
        this.component = component;
    }
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
    }
    public void setCondition(String condition) {
        
    }
    public void updatePageElement(HTMLBasicComponent c) throws Exception {
        
    }
    /**
     * Fills the first releasetime element with the content's releasetime attribute in 【】 brackets;
     * with showtime set, a longer value is cut to 16 characters, so a "yyyy-MM-dd HH:mm:ss" stamp
     * loses its seconds.
     */
    private Element getTitleElement(Element e,Content c){//标题显示相关内容
    	NodeList nl = e.getElementsByTagName("releasetime");
    	if(nl.getLength()>0){
    		Element time =  (Element)nl.item(0);
    		String t=(String)c.getAttributes().get("releasetime");
    		String showtime=component.getElement().getAttribute("showtime");
    		if(showtime!=null&&showtime.equals("showtime")){//显示时间
    			String rt=t.length()>16?t.substring(0,16):t;//yyyy-MM-dd HH:mm
    			ExtendElement.replaceElementContext(time, "【"+rt+"】");
        		
    		}else{
    			ExtendElement.replaceElementContext(time, "【"+t+"】");
    		}
    	}
    	return e;
    }
    /**
     * Turns the zero-based row into a one-based label, so row 0 gives "1.".
     */
    private String getNumber(int row){//文章目录显示数字
    	row++;
    	String result=Integer.toString(row);
    	return result+".";
    }
}
