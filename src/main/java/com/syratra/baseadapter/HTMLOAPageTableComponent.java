/*
 * Renders an HTML table one page at a time and fills a footer with page controls, a per-page addup
 * row and a sum row that is built only on the last page. init reads the page size from the
 * rowcount attribute, renames the option, pagenumber and rownumber controls so their request
 * parameters carry this component's name, and saves unfilled clones of the sum and addup rows.
 * service reads those renamed parameters and moves pageNumber. createTableRows turns pageNumber
 * into a row range for the base class. updateElement rebuilds the footer and counters after the
 * base rendering.
 */
package com.syratra.baseadapter;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class HTMLOAPageTableComponent extends HTMLOATableComponent {
  /**
   * Rows per page: 10 unless the rowcount attribute or a positive rownumber parameter sets it;
   * getPageCount divides by it.
   */
  protected int rowsOfPage = 10;
  /**
   * Current page, counted from 1 and kept between 1 and getPageCount by goCurrentPage.
   */
  protected int pageNumber = 1;
  /**
   * Addup cell template, taken from the addup row on the first createAddup call and reused
   * afterwards.
   */
  protected Element addupTD;
  protected Element sumTD;
  /**
   * Unfilled clone of the first type=sum row; each render clones it again, so filled values never
   * carry over to the next render.
   */
  protected Element sumTR;
  /**
   * Unfilled clone of the addup row; only its first td is used, as the label cell for column 0.
   */
  private Element addupTR;
  protected Element table;
  public HTMLOAPageTableComponent(HTMLBasicComponent parent) throws Exception {
    super(parent);
  }
  public void init(HttpServletRequest request, Element e) throws Exception{
    super.init(request, e);
    String rowcount = e.getAttribute("rowcount");
    // A missing or empty attribute keeps the default of 10; a non-numeric one prints a message and
    // also keeps it.
    if (rowcount == null || rowcount.equals(""));
    else {
      try {
        rowsOfPage = Integer.parseInt(rowcount);
      } catch (NumberFormatException ex) {
        System.out.println("页面默认行数错误!");
      }
    }
    // The clones are taken here, before updateElement fills anything, so later renders start from
    // the markup as loaded.
    createInitTableTail();
    getSumTR();
    getAddupTR();
  }
  private void getSumTR(){
    Iterator iter = ExtendElement.findElements(element, "type", "sum").iterator();
    if (iter.hasNext()){
      Element item = (Element) iter.next();
      sumTR = (Element) item.cloneNode(true);
      table = (Element) item.getParentNode();
      // The sum row's value cells are typed addup too; the first one becomes the template for
      // columns 1 and up, and table records the row's parent.
      sumTD = (Element) ExtendElement.findElements(sumTR, "type", "addup").iterator().next();
    }
  }
  private void getAddupTR(){
    Iterator iter = ExtendElement.findElements(element, "type", "addup").iterator();
    if (iter.hasNext()){
      Element item = (Element) iter.next();
      addupTR = (Element)item.cloneNode(true);
    }
  }
  public void updateElement() throws Exception {
    super.updateElement();
    createTableTail();
  }
  public void createInitTableTail() {
    LinkedList list = ExtendElement.findElements(element, "name", "option");
    if (list.size() > 0) {
      Element option = (Element) list.get(0);
      // For a component named list the field becomes alist_option, which is the parameter service
      // reads.
      option.setAttribute("name", "a" + this.name.concat("_option"));
    }
    LinkedList buttons = ExtendElement.findElements(element, "type",
                                                    "tbutton");
    for (int i = 0; i < buttons.size(); i++) {
      Element e = (Element) buttons.get(i);
      // replaceAll rewrites every occurrence of option in the handler, so each button targets the
      // renamed field.
      String temp = e.getAttribute("onclick").replaceAll("option","a"+this.name.concat("_option"));
      e.setAttribute("onclick",temp);
    }

    Iterator iter = ExtendElement.findElements(element, "name", "pagenumber").
        iterator();
    if (iter.hasNext()) {
      Element pageNum = (Element) iter.next();
      // Renamed to name.pagenumber so service and createPage can find this component's own field.
      pageNum.setAttribute("name", this.getName().concat(".pagenumber"));
    }
    iter = ExtendElement.findElements(element, "name", "rownumber").iterator();
    if (iter.hasNext()) {
      Element rowNumber = (Element) iter.next();
      rowNumber.setAttribute("name", this.getName().concat(".rownumber"));
    }
  }

  public void createTableTail() throws Exception{
    // 产生页脚行信息
    Iterator iter = ExtendElement.findElementsByTagName(element, "tr",
        "type", "addup").iterator();
    if (iter.hasNext()) {
      // Only the first tr typed addup is filled.
      this.createAddup(getPage().getDocument(), (Element) iter.next());
    }

    // 产生页脚行信息
    if (sumTR != null) {
      // Sum rows under table are cleared on every render, so the sum shows only when the current
      // page is the last; with 25 rows at 10 per page that is page 3.
      ExtendElement.removeChilds(table, "type", "sum");
      if (pageNumber==getPageCount()){
        Element tr = (Element)sumTR.cloneNode(true);
        // The fresh clone is filled first and then swapped in for the sum row found in the
        // element.
        this.createSum(getPage().getDocument(),tr);
        Element oldTr = (Element)ExtendElement.findElementsByTagName(element, "tr",
        "type", "sum").get(0);
        table.replaceChild(tr,oldTr);
      }
    }
    this.createPage();
  }



  public void createAddup(Document doc,Element tr) throws Exception{
    if (addupTD == null)
      addupTD = (Element) ExtendElement.findElements(tr, "type", "addup").iterator().next();
    Element template = (Element) tr.getElementsByTagName("template").item(0);
    // Emptied first so a second render does not add a second set of cells.
    ExtendElement.removeChilds(template);
    int columnCount = ((HTMLTableModelAdapter) model).getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      Element e = null;
      if (i==0){
        // Column 0 keeps the label cell from the saved addup row; the others are addupTD copies
        // filled by the model, which must implement AddupModel and HTMLTableModelAdapter.
        e = (Element)addupTR.getElementsByTagName("td").item(0).cloneNode(true);
      }else{
        e = (Element) addupTD.cloneNode(true);
        ((AddupModel)model).modifyAddupCell(doc, e, i);
      }
      template.appendChild(e);
    }
  }

  public void createSum(Document doc,Element tr) throws Exception{
    Element template = (Element)tr.getElementsByTagName("template").item(0);
    // One cell per model column from getTDElement, after clearing what the previous render left.
    ExtendElement.removeChilds(template);
    int columnCount = ((HTMLTableModelAdapter) model).getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      Element e = getTDElement(doc,i);
      template.appendChild(e);
    }
  }
  private Element getTDElement(Document doc, int i) throws Exception{
    // Column 0 is the label cell of the saved sum row; every other column is a sumTD copy filled
    // by SumModel.modifySumCell with its column index.
    if (i==0){
      return (Element)sumTR.getElementsByTagName("td").
            item(0).cloneNode(true);
    }
    Element e = (Element)sumTD.cloneNode(true);
    ((SumModel)model).modifySumCell(doc,e,i);
    return e;
  }
  public void createPage() {
    Iterator iter = ExtendElement.findElements(element, "type", "totalPage").iterator();
    if (iter.hasNext()) {
      Element totalPage = (Element) iter.next();
      // Each counter fills only the first matching element and is skipped when the template has
      // none.
      Text totalText = getPage().getDocument().createTextNode(Integer.toString(this.getPageCount()));
      ExtendElement.replaceElementContext(totalPage, totalText);
    }

    iter = ExtendElement.findElements(element, "type", "totalitem").iterator();
    if (iter.hasNext()) {
      Element totalItem = (Element) iter.next();
      Text ItemText = getPage().getDocument().createTextNode(Integer.toString(
          ((HTMLTableModel) model).getRowCount()));
      ExtendElement.replaceElementContext(totalItem, ItemText);
    }

    iter = ExtendElement.findElements(element, "type", "currentPage").iterator();
    if (iter.hasNext()) {
      Element currentPage = (Element) iter.next();
      Text currentText = this.getPage().getDocument().createTextNode(Integer.toString(pageNumber));
      ExtendElement.replaceElementContext(currentPage,currentText);
    }

    // These lookups use the names createInitTableTail set, so they match nothing unless init ran
    // first.
    iter = ExtendElement.findElements(element, "name", this.getName().concat(
        ".pagenumber")).iterator();
    if (iter.hasNext()) {
      Element pageNum = (Element) iter.next();
      pageNum.setAttribute("value", Integer.toString(pageNumber));
    }
    iter = ExtendElement.findElements(element, "name", this.getName().concat(
        ".rownumber")).iterator();
    if (iter.hasNext()) {
      Element rowNumber = (Element) iter.next();
      rowNumber.setAttribute("value", Integer.toString(rowsOfPage));
    }
  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
    super.service(request,response);
    // Order matters. A new page size resets to page 1. A page number in the same request then
    // overrides that. The first/previous/next/last option is applied last, relative to the result.
    // A non-numeric value is ignored.
    String value = request.getParameter(name.concat(".rownumber"));
    if (value != null && !value.trim().equals("")) {
      try {
        int rowNumber = Integer.parseInt(value);
        if (rowNumber > 0) {
          this.rowsOfPage = rowNumber;
          goCurrentPage(1);
        }
      } catch (NumberFormatException ex) {
      }
    }

    value = request.getParameter(name.concat(".pagenumber"));
    if (value != null && !value.trim().equals("")) {
      try {
        int page = Integer.parseInt(value);
        goCurrentPage(page);
      } catch (NumberFormatException ex) {
      }
    }

    // Only first, previous, next and last act; other values change nothing. previous on page 1
    // asks for page 0, which goCurrentPage turns into 1.
    String option = request.getParameter("a" + this.name.concat("_option"));
    if (option != null) {
      if (option.equals("first")) {
        goCurrentPage(1);
      } else if (option.equals("previous")) {
        goCurrentPage(this.pageNumber - 1);
      } else if (option.equals("next")) {
        goCurrentPage(this.pageNumber + 1);
      } else if (option.equals("last")) {
        goCurrentPage(this.getPageCount());
      }
    }
  }

  protected void goCurrentPage(int pointPage) {
    // Clamps to 1..getPageCount: with 3 pages, 0 gives 1 and 5 gives 3; the count reflects any
    // page size set earlier in the same request.
    if (pointPage <= 1)
      pageNumber = 1;
    else if (pointPage > this.getPageCount())
      pageNumber = this.getPageCount();
    else
      pageNumber = pointPage;
  }

  protected int getPageCount() {
    // Ceiling of rowCount / rowsOfPage with at least one page: 25 rows at 10 gives 24/10+1 = 3, 20
    // rows gives 2, and 0 rows gives -1/10+1 = 1 since integer division rounds toward zero.
    return (((HTMLTableModel) model).getRowCount() - 1) / this.rowsOfPage + 1;
  }
  protected void createTableRows(){
    // Page 2 at 10 rows asks for rows 10 up to 20, end exclusive; the base loop also stops at the
    // row count, so a short last page draws only the rows that exist.
    createTableRows((pageNumber-1)*rowsOfPage,pageNumber*rowsOfPage);
  }

}
