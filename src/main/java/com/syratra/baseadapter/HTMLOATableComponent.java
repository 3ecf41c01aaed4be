/*
 * Builds an HTML table header and body from row templates in the component's element, filling
 * cells from a table model. init clones the type=head row and every type=tr row into rowType, ties
 * checkbox and confirm-button handlers to this component's name, and tells the model which
 * first-row cells are typed td. createTableHead and createTableRows expand the cells inside the
 * model's TD position range into one cell per data column carrying that column's name, copying
 * cells before and after it as they stand. createTableRows takes a start and end row so a paging
 * subclass can render a slice, and the model fills each body cell.
 */
package com.syratra.baseadapter;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLLazyTable;
import com.syratra.htmlcomponent.HTMLTableComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.oa.BasicRightTableModel;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTMLOATableComponent extends HTMLTableComponent {
    protected Element tableHeadElement = null; //表格头元素 扩展后获得
    /**
     * Clones of each type=tr row template in document order; data row i uses rowType[i % size], so
     * two templates alternate.
     */
    private LinkedList rowType = new LinkedList();
    public HTMLOATableComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    //初始化
    public void init(HttpServletRequest request, Element e) throws Exception {
        super.init(request, e);
        // Cloned so each header render starts from the unfilled row; get(0) throws if no element
        // is typed head.
        tableHeadElement =
                (Element) ((Element) ExtendElement.findElements(element, "type", "head").get(
                             0)).cloneNode(true);
        int trCount = ExtendElement.findElements(element, "type", "tr").size();
        for (int i = 0; i < trCount; i++) {
            Element tableLineElement = (Element) ((Element) ExtendElement.findElements(element,
                                                                                       "type", "tr").get(i)).
                                       cloneNode(true);
            rowType.add(tableLineElement);

        }
        for(int i=0;i<rowType.size();i++) {
            Element tableLineElement = (Element) rowType.get(i);
            LinkedList list = ExtendElement.findElements(tableLineElement,"type","check");
            if(list.size()>0) {
                Element tdElement = (Element)list.get(0);
                // Each check cell must hold an element with choice=true; its onclick gets
                // resultdarpent_ plus the component name in place of resultdarpent.
                Element ele = (Element)ExtendElement.findElements(tdElement, "choice","true").get(0);
                String onclick = ele.getAttribute("onclick");
                onclick = onclick.replaceAll("resultdarpent","resultdarpent_"+name);
                ele.setAttribute("onclick",onclick);
            }
        }
        Element ele = (Element)rowType.get(0); //获取表格第一行信息 把td的位置找出来
        NodeList nl = ele.getElementsByTagName("td");
        // setTDPosition is called once per td typed td, in order, with its index within the first
        // row; getTDPosition later returns the range used to expand columns.
        for (int i = 0; i < nl.getLength(); i++) {
            Element td = (Element) nl.item(i);
            String type = td.getAttribute("type");
            if (type.equals("td")) {
                ( (HTMLBasicTableModelAdapter) model).setTDPosition(i);
            }
        }
         // Searches the whole page, not only this table, so every confirm block's buttons get this
         // component's handler name.
         Iterator iter = ExtendElement.findElements(getPage().getElement(),"confirm","confirm").iterator();
         while(iter.hasNext()) {
             Element confirm = (Element)iter.next();
             Iterator iterator = ExtendElement.findElements(confirm,"type","button").iterator();
             while(iterator.hasNext()) {
                 Element button = (Element)iterator.next();
                 String onclick = button.getAttribute("onclick");
                 onclick = onclick.replaceAll("resultdarpent","resultdarpent_"+name);
                 button.setAttribute("onclick",onclick);
             }
        }
        createSearch();
    }
    //生成表格头
    protected void createTableHead() {
        NodeList nl = ((Element)rowType.get(0)).getElementsByTagName("td");
        ((HTMLBasicTableModelAdapter) model).setColCount(nl.getLength());
        Element headElement = (Element) tableHeadElement.cloneNode(true);
        nl = headElement.getElementsByTagName("td");
        Point point = ((HTMLBasicTableModelAdapter) model).getTDPosition();
        Element tr = (Element) ExtendElement.findElements(element, "type", "head").
                     get(0);
        Element template = (Element) tr.getElementsByTagName("template").item(0);
        if (model != null) {
            for (int j = 0; j < ( (HTMLTableModel) model).getColumnCount(); j++) {
                // With point (1,3) and 5 columns: column 0 copies head cell 0, columns 1 to 3 copy
                // head cell 1 with column names 0 to 2, and column 4 copies head cell 4-3+1 = 2.
                if (j < point.x) {
                    template.appendChild(nl.item(j).cloneNode(true));
                }
                else if (j <= point.y) {
                    Element td = (Element) nl.item(point.x).cloneNode(true);
                    template.appendChild(td);
                    ExtendElement.replaceElementContext(td,
                            getPage().getDocument().createTextNode( ( (
                            HTMLTableModelAdapter) model).getColumnName(j - point.x)));
                }
                else {
                    template.appendChild(nl.item(j - point.y + point.x).cloneNode(true));

                }
            }
        }
        Element head = (Element) tableHeadElement.cloneNode(true);
        Element tdElement = (Element)ExtendElement.findElements(head,"type","td").get(0);
        tdElement.getParentNode().removeChild(tdElement);
    }
       //生成表格行
    protected void createTableRows(int start,int end) {
        // A lazy model loads only the requested range before the row count and cell values are
        // read.
        if (model instanceof HTMLLazyTable) {
         HTMLLazyTable lazy = (HTMLLazyTable) model;
         lazy.loadData(start,end);
        }
        Element tableBodyElement = (Element) ((Element) rowType.get(0)).cloneNode(
                true);
        NodeList ls = tableBodyElement.getElementsByTagName("td");
        // Column types come from the first row template only and are passed to the model with
        // their count.
        String[] types = new String[ls.getLength()];
        for (int n = 0; n < ls.getLength(); n++) {
            Element tdE = (Element) ls.item(n).cloneNode(true);
                  types[n] = tdE.getAttribute("type");
        }
        ( (HTMLBasicTableModelAdapter) model).setColType(types);
        ( (HTMLBasicTableModelAdapter) model).setColCount(types.length);

        // 产生表内容行信息
        Element tablebody = (Element) element.getElementsByTagName("tablebody").item(
                0);
        int count = ( (HTMLTableModel) model).getRowCount();
        // Stops at the smaller of end and the row count, so an end past the data is allowed.
        for (int i = start; i < end && i < count; i++) {
            int k = rowType.size();
            // With two row templates, even rows use the first and odd rows the second.
            Element tableLineElement = (Element) ((Element) rowType.get(i % k)).
                                       cloneNode(true);
            Element tr = (Element) tableLineElement.cloneNode(true);
            ExtendElement.removeNodes(tr, "template");
            tablebody.appendChild(tr);
            Element tableBody = (Element) ((Element) rowType.get(i % k)).cloneNode(
                    true);
            Element tdEle = (Element)ExtendElement.findElements(tableBody,"type","td").get(0);
            tdEle.getParentNode().removeChild(tdEle);
            Element headElement = (Element) tableLineElement.cloneNode(true);
            NodeList nl = headElement.getElementsByTagName("td");
            Point point = ((HTMLBasicTableModelAdapter) model).getTDPosition();
            // Columns map onto template cells as in createTableHead; modifyCellValue then gets
            // every cell with the absolute row index i and column j.
            for (int j = 0; j < ((HTMLTableModelAdapter) model).getColumnCount(); j++) {
               Element template = (Element) tr.getElementsByTagName("template").
                                              item(0);
               Element td = null;
              if (j < point.x) {
                    td = (Element) nl.item(j).cloneNode(true);
                     template.appendChild(td);
              }
              else if (j <= point.y) {
                     td = (Element) nl.item(point.x).cloneNode(true);
                    template.appendChild(td);
                    ExtendElement.replaceElementContext(td,
                                                        getPage().getDocument().
                                                        createTextNode( ( (
                            HTMLTableModelAdapter) model).getColumnName(j -
                            point.x)));

                 }
                 else {
                        td = (Element) nl.item(j - point.y + point.x).cloneNode(true);
                        template.appendChild(td);
                 }
                       ( (HTMLTableModel) model).modifyCellValue(td,
                       getPage().getDocument(), i, j);
            }
        }
        if (model instanceof BasicRightTableModel) {
            // updatePageElement may throw a checked exception this method cannot declare, so it is
            // rethrown inside a RuntimeException.
            try {
                //个人权限设置
                ( (BasicRightTableModel) model).updatePageElement(this);
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    /**
     * Passes the condition table to the model as given.
     */
    public void setCondition(Hashtable condition){
        ((HTMLTableModelAdapter)model).setCondition(condition);
    }
}
