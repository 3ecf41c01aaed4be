/*
 * Renders an HTML table from a table model into this component's DOM element. init keeps deep
 * copies of the head row and of every type='tr' row template, and rewrites placeholder names in
 * the check column, the select-all and comid fields and the search buttons into per-component
 * names. Each updateElement call then rebuilds the header cells from the model's column names and
 * the body rows from the row templates, cycling through the templates. service reads a
 * "<name>.sort" request parameter and makes the model sort or reverse-sort. init must run before
 * updateElement, because the head copy and the row templates are only filled there.
 */
package com.syratra.htmlcomponent;

import com.telvalia.model.DataShowTableModel;
import com.syratra.ExtendElement;
import com.syratra.workflow.support.sortInterface;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 表格组件
 */
public class HTMLTableComponent extends ReplacableParameterComponent {
    /**
     * 表头
     */
    protected Element tableHeadElement = null;
    protected HttpServletRequest request;

    /** 行模板 */
    protected LinkedList rowType = new LinkedList();

    public HTMLTableComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    /**
     * 初始化表格组件
     *
     * @param request HttpServletRequest
     * @param e       Element
     * @throws Exception
     */
    public void init(HttpServletRequest request, Element e) throws Exception {
        super.init(request, e);
        Iterator iter = ExtendElement.findElements(element, "type", "head").iterator();
        // Without a type='head' row, init stops here, so rowType stays empty and no names are
        // rewritten.
        if (!iter.hasNext()) {
            System.out.println("HTMLTableComponent.init: 缺少表头行元素，请在<tr>中加type='head'属性");
            return;
        } else {
            //找到表头元素并且保留一份它的副本，作换行后用
            tableHeadElement = (Element) ((Element) iter.next()).cloneNode(true);
        }
        // Each type='tr' template is found again by index and deep-cloned, so the stored copies do
        // not change when element is changed during later renders.
        int trCount = ExtendElement.findElements(element, "type", "tr").size();
        for (int i = 0; i < trCount; i++) {
            //拿出所有行类型元素的副本
            Element tableLineElement = (Element) ((Element) ExtendElement.findElements
                    (element, "type", "tr").get(i)).cloneNode(true);
            rowType.add(tableLineElement);
        }
        for (int i = 0; i < rowType.size(); i++) {
            //把选择列的onclick中的结果名换成本组件专用的名字
            Element tableLineElement = (Element) rowType.get(i);
            // Only the first check cell in a template is handled, and get(0) needs a choice='true'
            // element inside it. For a component named t1, "resultdarpent" in its onclick becomes
            // "resultdarpent_t1".
            LinkedList list = ExtendElement.findElements(tableLineElement, "type", "check");
            if (list.size() > 0) {
                Element tdElement = (Element) list.get(0);
                Element ele = (Element) ExtendElement.findElements(tdElement, "choice", "true").
                        get(0);
                String onclick = ele.getAttribute("onclick");
                onclick = onclick.replaceAll("resultdarpent", "resultdarpent_" + name);
                ele.setAttribute("onclick", onclick);

            }
        }
        createSearch();

        setComid();
    }

    /**
     * 每次调用时都重新显示表格内容和属性
     *
     * @throws Exception
     */
    protected void updateElement() throws Exception {
        super.updateElement();
        // The id is set again on every render, so the table element's id follows the component
        // name.
        element.setAttribute("id", name);
        Element headLineElement = (Element) ExtendElement.findElements(
                element, "type", "head").get(0);
        // The removeNodes calls run before the create calls, which append header cells under the
        // head row's template and body rows under tablebody.
        ExtendElement.removeNodes(headLineElement, "template");
        createTableHead();
        ExtendElement.removeNodes(element, "tablebody");
        createTableRows();

        // Inputs named exactly "resultdarpent" get the component suffix, so they match the onclick
        // scripts rewritten in init and setComid.
        NodeList list = element.getElementsByTagName("input");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (e.hasAttribute("name")) {
                String name = e.getAttribute("name");
                if (name.equals("resultdarpent")) {
                    // The local name hides the field, so this.name is the component name. The
                    // regex replaces the whole string, so the result is always the old name plus
                    // "_" and the component name.
                    name = name.replaceAll(name, name + "_" + this.name);
                    e.setAttribute("name", name);
                }

            }

        }

    }

    public void setComid() {
        // Only the first selectall element is changed: "comid" in its onclick becomes
        // "resultdarpent_<name>".
        LinkedList ls = ExtendElement.findElements(this.getElement(), "name", "selectall");
        if (ls.size() > 0) {
            Element e = (Element) ls.get(0);
            String onclick = e.getAttribute("onclick");
            onclick = onclick.replaceAll("comid", "resultdarpent_" + name);
            e.setAttribute("onclick", onclick);

        }
        ls = ExtendElement.findElements(this.getElement(), "name", "comid");
        if (ls.size() > 0) {
            Element e = (Element) ls.get(0);
            e.setAttribute("value", "resultdarpent_" + name);

        }

        else {
            // A secondcomid field gets the value only when there is no comid field.
            ls = ExtendElement.findElements(this.getElement(), "name", "secondcomid");
            if (ls.size() > 0) {
                Element e = (Element) ls.get(0);
                e.setAttribute("value", "resultdarpent_" + name);

            }

        }
    }

    /**
     * 创建表头
     */
    protected void createTableHead() {
        //找表头行元素
        Element tr = (Element) ExtendElement.findElements(element, "type", "head").get(0);

        //找表头内容的模板
        Element template = (Element) tr.getElementsByTagName("template").item(0);

        // With a null model, no header cells are added.
        if (model != null) {
            //增加同表头列数相同的几个单元模板
            for (int j = 0; j < ((HTMLTableModel) model).getColumnCount(); j++) {
                //用表头行中的td为模板
                Element tdElement = (Element) ExtendElement.findElements(tableHeadElement,
                        "type", "td").get(0);
                // Each column clones the first type='td' cell of the head copy saved in init,
                // because the live head row has been changed by earlier renders.
                Element td = (Element) tdElement.cloneNode(true);
                template.appendChild(td);
                if (model instanceof sortInterface) {
                    //为标题加排序超链接
                    try {
                        String temp = ((HTMLTableModel) model).getColumnName(j);
                        Element link = getPage().getDocument().createElement("a");
                        link.setAttribute("href",
                                "page.jsp?" + this.name + ".sort=" + model.getClass().getName() + j + "&pagename=" + getPage().getName());
                        link.setAttribute("class", "V_info_type");
                        ExtendElement.replaceElementContext(td, link);
                        Node text = getPage().getDocument().createTextNode(temp);
                        link.appendChild(text);
                    } catch (Exception e) {
                        // A failure while building a link is printed and the loop goes on, so that
                        // header cell keeps its cloned template content.
                        e.printStackTrace();
                    }
                }
                else {
                    ExtendElement.replaceElementContext(td,
                            getPage().getDocument().createTextNode(((HTMLTableModel)
                                    model).
                                    getColumnName(j)));
                }
            }
        }
    }

    protected void createTableRows(int start, int end) {
        // A lazy model loads only the requested range before rows are counted and cells are
        // filled.
        if (model instanceof HTMLLazyTable) {
            HTMLLazyTable lazy = (HTMLLazyTable) model;
            lazy.loadData(start, end);
        }
        Element tablebody = (Element) element.getElementsByTagName(
                "tablebody").item(0);

        //产生相应的行:
        for (int i = start, count = ((HTMLTableModel) model).getRowCount(); i < end && i < count; i++) {
            //每行换用tablelinetemplate的样式
            int k = rowType.size();
            // The template is chosen by i % k. With 5 rows and 2 templates, rows 0, 2 and 4 use
            // template 0 and rows 1 and 3 use template 1. At least one template must exist
            // whenever the model has rows.
            Element tableLineElement = (Element) ((Element) rowType.get(i % k)).cloneNode(true);
            // tableLineElement stays untouched as the source of the column cells, while tr is the
            // copy that is changed and appended.
            Element tr = (Element) tableLineElement.cloneNode(true);
            // The row link and special cells are handled before the model's data cells are added.
            disposeTrLink(tr, i);
            ExtendElement.removeNodes(tr, "template");
            disposeSpecialTd(tr, i);
            tablebody.appendChild(tr);
            for (int j = 0; j < ((HTMLTableModel) model).getColumnCount(); j++) {
                // The column type picks which cell of the template to clone. For type "text", the
                // first type='text' element is cloned, and get(0) needs one to exist.
                String colType = ((HTMLTableModel) model).getType(j);
                Element tdElement = (Element) ExtendElement.findElements(tableLineElement, "type", colType).get(0);
                Element td = (Element) tdElement.cloneNode(true);
                ((Element) tr.getElementsByTagName("template").item(0)).appendChild(td);
                ((HTMLTableModel) model).modifyCellValue(td, getPage().getDocument(), i, j);
            }
        }
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.service(request, response);
        this.request = request;
        // The model is cast to sortInterface whenever this parameter is present.
        String tt = request.getParameter(name.concat(".sort"));
        if (tt != null) {
            String temp = tt.substring(tt.lastIndexOf(".") + 1);
            // getOrderBy chooses between sort and reverseSort. setOrderBy is called after either
            // one, so the next request for the same parameter takes the other branch.
            if (!((sortInterface) model).getOrderBy()) {
                ((sortInterface) model).sort(temp);
                ((sortInterface) model).setOrderBy();
            } else if (((sortInterface) model).getOrderBy()) {
                ((sortInterface) model).reverseSort(temp);
                ((sortInterface) model).setOrderBy();
            }

        }
    }

    protected void createTableRows() {
        // Renders every row from index 0 up to the model's row count.
        createTableRows(0, ((HTMLTableModel) model).getRowCount());
    }

    public void setCondition(String condition) {
        ((HTMLTableModel) model).setCondition(condition);
    }

    public void createSearch() {
        Iterator iter = ExtendElement.findElements(element, "search", "search").iterator();
        while (iter.hasNext()) {
            Element search = (Element) iter.next();
            // Only the first "#compid#" in each onclick becomes the component name.
            String oncli = search.getAttribute("onclick").replaceFirst("#compid#", getName());
            search.setAttribute("onclick", oncli);
        }
    }

    /*
    *
    * 处理td中的element
    *
    * **/
    private void disposeSpecialTd(Element tr, int row) {
        // Special cells need a model that implements both DataShowTableModel and
        // SpecialCellsModel. Each td's type attribute is passed on, and a cell without one gets an
        // empty string.
        if (!(model instanceof DataShowTableModel)) {
            return;
        }
        NodeList tds = tr.getElementsByTagName("td");
        for (int i = 0; i < tds.getLength(); i++) {
            Element td = (Element) tds.item(i);
            String type = td.getAttribute("type");
            if (model instanceof SpecialCellsModel) {
                ((SpecialCellsModel) model).disposeSpecialTd(td, row, type);
            }
        }
    }

    /**
     * type='trlink'为tr添加链接
     *
     * @param tr
     */
    private void disposeTrLink(Element tr, int row) {
        if (!(model instanceof SpecialCellsModel)) {
            return;
        }

        // Only the first type='trlink' element in the row is given to the model.
        List list = ExtendElement.findElements(tr, "type", "trlink");
        if (list == null || list.isEmpty()) {
            return;
        }
        Element link = (Element) list.get(0);
        ((SpecialCellsModel) model).disposeLinkElement(link, row);
    }

    public Element getHeadElement() {
        // Returns the head copy made in init, not the live head row.
        return tableHeadElement;
    }

}
