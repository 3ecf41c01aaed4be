/*
 * Table model listing every role known to the entity manager, one row per role. Column 0 shows the
 * role name. The other four columns are modify, delete, assign-user and assign-function links,
 * each tied to the row's role id. service must run before getRowCount or modifyCellValue, because
 * roles stays null until then.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RoleTableModel
    implements HTMLTableModel {
  private LinkedList roles = null;

  public RoleTableModel() {
  }

  public void init(HttpServletRequest request) throws Exception {
  }

  public int getColumnCount() {
    return 5;
  }

  public String getColumnName(int index) {
    // Only the name column has a heading; the four link columns get empty headings.
    return index==0?"角色名称":"";
  }

  public String getColumnEname(int index) {
    return "";
  }

  public Object getDatas() {
    return null;
  }

  public int getRowCount() {
    return roles.size();
  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    roles = EntityManager.getInstance().getAllRoles();
  }

  /**
   * Index 0 is the text cell and 1 to 4 are the link cells. An index outside 0..4 throws
   * ArrayIndexOutOfBoundsException.
   */
  public String getType(int col) {
    String[] types = {
        "td", "modify", "delete", "assignuser", "assignfunction"};

    return types[col];

  }

  public void modifyCellValue(Element td, Document doc, int row, int col) {
    Role role = (Role)roles.get(row);
    if (col == 0) {
      ExtendElement.replaceElementContext(td, doc.createTextNode( (String)
          role.getAttributes().get("name")));
    }
    else if (col >= 1) {
      Element e = (Element) ExtendElement.findElements(td, "type", "link").get(
          0);
      String onclick = e.getAttribute("onclick");
      // Appends the role id to every "id=" in the link's onclick. With id 12, "edit('id=')"
      // becomes "edit('id=12')".
      onclick = onclick.replaceAll("id=", "id=" + role.getID());
      e.setAttribute("onclick", onclick);
    }
  }



  public void setComponent(HTMLBasicComponent component) {
  }

  public void updatePageElement(HTMLBasicComponent c) throws Exception {
  }

  public void setCondition(String condition) {
  }
}
