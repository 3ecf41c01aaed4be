/*
 * Table model listing the users of one role, picked by the "point" request parameter. service
 * loads the role and its users. modifyCellValue fills each cell and also writes the role name into
 * the page's first "information" element, which needs the component from setComponent. Columns are
 * name, modify and delete, and the two link columns get an empty onclick.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PostTableModel
    implements HTMLTableModel {
  private HTMLBasicComponent component;
  private LinkedList users;
  private Role role;

  public PostTableModel() {
  }

  public void init(HttpServletRequest request) throws Exception {
  }

  public int getColumnCount() {
    return 3;
  }

  public String getColumnName(int index) {
    String[] tableHead = {
        "用户名称", "修改", "删除"};
    return tableHead[index];
  }

  public String getColumnEname(int index) {
    return "";
  }

  public Object getDatas() {
    return null;
  }

  public int getRowCount() {
    // Returns zero until service has loaded a role.
    return users == null ? 0 : users.size();
  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Without a "point" parameter, the previous role and user list are kept.
    String id = request.getParameter("point");
    EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup()
        .getManager("entity");

    if (id != null) {
      role = (Role) entitymanager.getObject(id);
      this.users = role.getUsers();
    }

  }

  public String getType(int col) {
    String[] types = {
        "td", "modify", "delete"};

    return types[col];

  }

  public void modifyCellValue(Element td, Document doc, int row, int col) {

    try {
      // The role name is rewritten into the heading element for every cell, not once per table.
      Element element = (Element) this.component.getPage().getDocument().
          getElementsByTagName("information").item(0);

      ExtendElement.replaceElementContext(element,
                                          doc.createTextNode( (String) role.
          getAttributes().get("name")));

      // The cast needs each entry from Role.getUsers to be a User.
      User resource = (User) this.users.get(row);

      if (col == 0) {
        ExtendElement.replaceElementContext(td,
                                            doc.createTextNode( (String)
            resource.getAttributes().get("name")));
      }
      else if (col == 1) { //修改
        Element e = (Element) ExtendElement.findElements(td, "type", "link").get(
            0);
        e.setAttribute("onclick", ""); //暂时没有
      }
      else if (col == 2) { //删除
        Element e = (Element) ExtendElement.findElements(td, "type", "link").get(
            0);
        e.setAttribute("onclick", ""); //暂时没有
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  public void setComponent(HTMLBasicComponent component) {
    this.component = component;
  }

  public void updatePageElement(HTMLBasicComponent c) throws Exception {
  }

  public void setCondition(String condition) {
  }
}
