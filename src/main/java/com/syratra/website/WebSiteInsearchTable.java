/*
 * Searches all stored Title entities for the "keyword" request parameter and shows the matches as
 * a one-column table of links. init collects the matching titles. modifyCellValue then fills each
 * link's onclick with the ID and "templatenames" attribute of the title's content, and replaces
 * the cell text with the title. Without a keyword the table has no rows.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebSiteInsearchTable implements HTMLTableModel{
protected HTMLBasicComponent component = null;
private LinkedList titles = new LinkedList();
public WebSiteInsearchTable() {
}

/**
 * 找出标题、关键词或正文中含有请求关键字的所有标题。
 * @param HttpServletRequest request，关键字参数名为keyword。
 * @throws Exception
 */
public void init(HttpServletRequest request) throws Exception{
  String key = request.getParameter("keyword");
  // A missing parameter leaves titles empty. An empty keyword matches every title, because
  // indexOf("") is 0.
  if (key == null) return;
  LinkedList list = EntityManager.getInstance().getObjects("com.syratra.website.Title");
  Iterator iter = list.iterator();
  while (iter.hasNext()){
    Title title = (Title)iter.next();
    // Checks the title text, then the content's keywords, then the content body. The else-if chain
    // adds each title at most once even when several fields match. Matching is a case-sensitive
    // substring test, so "net" matches "Internet".
    if (title.getTitleContent().indexOf(key)!=-1){
      titles.add(title);
    }else if (title.getContent().getKeyWord().indexOf(key)!=-1){
      titles.add(title);
    }else if (title.getContent().getContent().indexOf(key)!=-1){
      titles.add(title);
    }
  }
}

/**返回这个表的列数。
 * @return int
 */
public int getColumnCount(){
  return 1;
}

/**返回表的列名。
 * @return String
 */
public String getColumnName(int index){

  return "标题名";
}

/**返回列的英文名。
 * @return String
 */
public String getColumnEname(int index){
  return "";
}

/**
 * 本表不提供整体数据，返回null。
 * @return Object
 */
public Object getDatas(){
  return null;
}

/**返回这个表的行数。
 * @return int
 */
public int getRowCount(){
  return titles.size();
}

/**返回指定列的类型
 * @param int col
 * @return String
 */
public String getType(int col){
  return "link";
}

/**将Cell中的所有dynamic内容进行填充。
 * @param Element td。Cell对应的td。
 * @param Document doc。和td同属一个document。
 * @param int row。当前的行数。
 * @param int col。当前的列数。
 */
public void modifyCellValue(Element td,Document doc,int row,int col){
  try{
    Title title = (Title)titles.get(row);
    if (col==0){
      Element link = (Element)ExtendElement.findElements(td,"type","link").get(0);
      String value = link.getAttribute("onclick");
      // The substituted ID is the content's ID, not the title's, and it is appended after every
      // "id=" in onclick.
      value = value.replaceAll("id=",("id="+title.getContent().getID()));
      value = value.replaceAll("templatename=",("templatename="+(String)title.getContent().getAttributes().get("templatenames")));
      link.setAttribute("onclick",value);
      ExtendElement.replaceElementContext(td,doc.createTextNode(title.getTitleContent()));
    }
  }catch(Exception e){
    e.printStackTrace();
  }
}

/**
 * 设置所属组件
 */
public void setComponent(HTMLBasicComponent component) {
  this.component = component;
}

public void setCondition(String condition) {
}

public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
}

public void updatePageElement(HTMLBasicComponent c) throws Exception{
}
}
