/*
 * Builds an eight-column table of the Content items whose "editoruser" attribute equals the ID of
 * the session's "loginUser". init must run first, because getRowCount and modifyCellValue both
 * read the contents list by row index. The list is kept in the reverse of the order the entity
 * manager returns. modifyCellValue fills each cell from that row's Content: plain text for the
 * title, path, date and state columns, and onclick templates with the content ID (and, for the
 * title, the template name) for the link, modify and delete columns. The remaining interface
 * methods return fixed values or do nothing.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.user.User;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserNewsListTableModel implements HTMLTableModel{
protected HTMLBasicComponent component = null;
/**
 * Starts empty, so getRowCount returns 0 until init replaces the list.
 */
private LinkedList contents = new LinkedList();
private User user;
public UserNewsListTableModel() {
}

/**
 * 取得当前登录用户采编的内容，并按倒序排列。
 * @param HttpServletRequest request
 * @throws Exception
 */
public void init(HttpServletRequest request) throws Exception{
  user = (User)request.getSession().getAttribute("loginUser");
  // getEditorContents walks every stored Content, so its cost grows with the total number of
  // contents, not just this user's.
  contents = getEditorContents(user);
  // Reverses the list in place, so row 0 is the last item the entity manager returned.
  Collections.reverse(contents);
}

/**返回这个表的列数。
 * @return int
 */
public int getColumnCount(){
  return 8;
}

/**返回表的列名。
 * @return String
 */
public String getColumnName(int index){
  // Index must be 0 to 7; this array lines up position by position with the types in getType.
  String[] name = {"标题名","所在栏目","采编日期","开始发布日期","停止发布日期","状态","修改","删除"};
  return name[index];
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
  return contents.size();
}

/**返回指定列的类型
 * @param int col
 * @return String
 */
public String getType(int col){
  // "link", "modify" and "delete" mark the cells whose template holds a link element that
  // modifyCellValue rewrites; the "td" columns get plain text only.
  String[] types = {"link","td","td","td","td","td","modify","delete"};
  return types[col];
}

/**将Cell中的所有dynamic内容进行填充。
 * @param Element td。Cell对应的td。
 * @param Document doc。和td同属一个document。
 * @param int row。当前的行数。
 * @param int col。当前的列数。
 */
public void modifyCellValue(Element td,Document doc,int row,int col){
  Content cont = (Content)contents.get(row);
  try{
    if (col==0){
      LinkedList links = ExtendElement.findElements(td,"type","link");
      // The title column tolerates a template without a link element. Columns 6 and 7 call get(0)
      // directly, so there an absent link throws and ends in the catch below.
      if (links.size()!=0){
        Element link = (Element)links.get(0);
        String value = link.getAttribute("onclick");
        // replaceAll takes "id=" as a pattern and appends the ID after every occurrence in
        // onclick; for example, "open('x?id=')" with ID 42 becomes "open('x?id=42')".
        value = value.replaceAll("id=",("id="+cont.getID()));
        value = value.replaceAll("templatename=",("templatename="+(String)cont.getAttributes().get("templatenames")));
        link.setAttribute("onclick",value);
      }
      // The title text replaces the cell's content after the link's onclick has been rewritten.
      String titleContent = cont.getTitle().getTitleContent();
      ExtendElement.replaceElementContext(td,doc.createTextNode(titleContent));
    }else if (col==1){
      // The column path is shown as given by the content's column, not its display name.
      String path = cont.getColumn().getPath();
      ExtendElement.replaceElementContext(td,doc.createTextNode(path));
    }else if (col==2){
      ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("finishtime")));
    }else if (col==3){
      ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("startdate")));
    }else if (col==4){
      ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("enddate")));
    }else if (col==5){
      ExtendElement.replaceElementContext(td,doc.createTextNode((String)cont.getAttributes().get("state")));
    }else if (col==6){
      LinkedList links = ExtendElement.findElements(td,"type","link");
      Element link = (Element)links.get(0);
      String value = link.getAttribute("onclick");
      value = value.replaceAll("id=",("id="+cont.getID()));
      link.setAttribute("onclick",value);
    }else if (col==7){
      LinkedList links = ExtendElement.findElements(td,"type","link");
      Element link = (Element)links.get(0);
      String value = link.getAttribute("onclick");
      value = value.replaceAll("id=",("id="+cont.getID()));
      link.setAttribute("onclick",value);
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
/**
 * Keeps the entity manager's order. Contents without an "editoruser" attribute never match,
 * because equals(null) is false.
 */
public LinkedList getEditorContents(User user) throws Exception{
  String userid = user.getID();
  LinkedList result = new LinkedList();
  LinkedList contents = EntityManager.getInstance().getObjects("com.syratra.website.Content");
  Iterator iter = contents.iterator();
  while (iter.hasNext()){
    Content content = (Content)iter.next();
    String id = (String)content.getAttributes().get("editoruser");
    if (userid.equals(id)){
      result.add(content);
    }
  }
  return result;
}
  public void setResult(String result) throws Exception {
  }
}
