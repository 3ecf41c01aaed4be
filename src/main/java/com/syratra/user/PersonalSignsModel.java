/*
 * Table model listing the sign sentences of the logged-in user. service loads them from the "sign"
 * manager for the session's "loginUser". Each row then fills one text column and two link columns.
 * service must run before rows are drawn, because modifyCellValue indexes the list it loads.
 */
package com.syratra.user;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PersonalSignsModel implements HTMLTableModel {
  /**
   * Starts empty, so the row count is zero until service replaces it.
   */
  private LinkedList personalSS = new LinkedList();

  public PersonalSignsModel() {

  }

  public void init(HttpServletRequest request) throws Exception {
  }

  public int getColumnCount() {
    return 3;
  }

  public void setCondition(String condition) {
  }

  /**
   * Only the first column has a heading. Indexes past 2 return the text "null".
   */
  public String getColumnName(int index) {
    if (index == 0) {
      return "常用语";
    }
    else if (index == 1) {
      return "";
    }
    else if (index == 2) {
      return "";
    }
    return "null";
  }

  public String getColumnEname(int index) {
    return "";
  }

  public Object getDatas() {
    return null;
  }

  public int getRowCount() {
    return personalSS.size();
  }

  /**
   * Matches the column order: text, delete link, modify link. An index outside 0..2 throws
   * ArrayIndexOutOfBoundsException.
   */
  public String getType(int index) {
    String[] type = new String[3];
    type[0] = "td";
    type[1] = "delete";
    type[2] = "modify";
    return type[index];
  }

  /**
   * Column 0 shows the sentence content. For the link columns, every "id=" in the first
   * type="link" element's onclick gets the sentence id appended. For example, "del('id=')" with id
   * 7 becomes "del('id=7')".
   */
  public void modifyCellValue(Element td, Document doc, int row, int col) {
    SignSentence sign = (SignSentence) personalSS.get(row);
    if (col == 0) {
      ExtendElement.replaceElementContext(td, doc.createTextNode(sign.
          getContent()));
    }
    else if (col >= 1) {
      Element e = (Element) ExtendElement.findElements(td, "type", "link").get(
          0);
      String onclick = e.getAttribute("onclick");
      try{
        onclick = onclick.replaceAll("id=",
                                     "id="+ sign.getAttributes().get("id"));
        e.setAttribute("onclick", onclick);
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
    }
  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws
      Exception {
    User user = (User) request.getSession().getAttribute("loginUser");
    SignSentencesManger manager = (SignSentencesManger) ManagerGroup.
        getManagerGroup().getManager("sign");
    personalSS = manager.getSsForUser(user);
  }

  public void setComponent(HTMLBasicComponent component) {
  }

  public void updatePageElement(HTMLBasicComponent c) throws Exception {
  }
}
