/*
 * Renders one day's bookings and occupations as one table per display type, with each hour cell
 * coloured by how much of it is taken. init reads the type list from the "displaytype" attribute,
 * takes the "showbody" element as a template, and rebuilds its parent with one cloned table per
 * type, named after that type. On updateElement, show asks the EngrossDisplayTableModel for each
 * type's row count, entrepreneur names and time segments, clones the table's "show" row once per
 * record and colours its time cells through StateBar. The entity the model reads comes in through
 * initParam.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 用于显示某一天的预订或者占用情况.
 */
public class EngrossDisplayTableComponent
    extends HTMLBasicComponent implements ContainerParam {
    //用来存放表格中某一行的显示的html模板.
    private Element showBody = null;
    /**
     * Set by initParam from the "entity" entry of the parameter map; the model reads it through
     * getEntity during service.
     */
    protected SimpleEntity entity = null;
    /**
     * Type names taken from the "displaytype" attribute, in order; each one names a table and the
     * element attributes "<type>color".
     */
    private LinkedList types = new LinkedList();

    /**
     * Only hands the parent to the base class; the DOM work happens in init.
     */
    public EngrossDisplayTableComponent(HTMLBasicComponent parent) throws
        Exception {
        super(parent);
    }

    /**
     * The order matters: the types must be known and the showbody template captured before
     * createElementsBaseDisplayType clears the template's parent and rebuilds it.
     */
    public void init(HttpServletRequest request, Element e) throws Exception {
        super.init(request, e);
        setShowTypes();
        setShowBodyElement();
        createElementsBaseDisplayType();
    }

    /**
     * An empty list is reported as null rather than as an empty list.
     */
    public LinkedList getTypes() {
        if (types.size() > 0) {
            return types;
        } else {
            return null;
        }
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        super.service(request, response);
    }

    /**
     * The base update runs first, and then show expands the rows from the model's data.
     */
    protected void updateElement() throws Exception {
        super.updateElement();
        show();
    }

    /**
     * 根据时间段的起始和结束刻度,来改变表格中相应单元格的颜色
     * @param tr
     * @param times
     * @param color
     */
    private void updatePage(Element tr, LinkedList times, String color) {
        // Each segment is matched to the row cell whose "time" attribute equals the segment's
        // hour. Its three scales are passed as percentages, for example 15, 30 and 60 become
        // "15%", "30%" and "60%".
        StateBar sb = StateBar.getInstance();
        String startScale;
        String middleScale;
        String endScale;
        //根据状态栏的属性设置状态栏对应的单元格的背景颜色。
        for (int i = 0; i < times.size(); i++) {
            TimeSegment ts = (TimeSegment) times.get(i);
            Element timeElemen = getTimeElemForTimeSegement(tr, ts);
            startScale = String.valueOf(ts.getStartScale()) + "%";
            middleScale = String.valueOf(ts.getMiddleScale()) + "%";
            endScale = String.valueOf(ts.getEndScale()) + "%";
            //如果当前是未预约状态的话，则进行特殊处理。
            if (!ts.getState().equals("free")) {
                // Any state other than "free" gets this type's colour, and free segments are drawn
                // white.
                sb.showState(timeElemen, startScale, middleScale, endScale, color);
            }
            else {
                sb.showState(timeElemen, startScale, middleScale, endScale, "white");
            }
        }
    }

    /**
     * Only the "entity" entry of the map is used, and it replaces any earlier value.
     */
    public void initParam(HttpServletRequest request, HashMap params) {
        entity = (SimpleEntity) params.get("entity");
    }

    public SimpleEntity getEntity() {
        return entity;
    }

    /**
     * 页面装载完成后需要调用.
     */
    private void setShowBodyElement() {
        // Only the first "showbody" element is used; a page without one fails at init with a
        // RuntimeException.
        NodeList list = element.getElementsByTagName("showbody");
        if ( (list == null) || (list.getLength() == 0)) {
            throw new RuntimeException("缺少showbody标签元素");
        }
        showBody = (Element) (list.item(0));
    }

    /**
     * 页面装载完成后需要调用.
     */
    private void setShowTypes() {
        // A missing or empty "displaytype" attribute fails at init, so every later step can rely
        // on at least the attribute being set.
        String displaytype = element.getAttribute("displaytype");
        if ( (displaytype == null) || displaytype.equals("")) {
            throw new RuntimeException("未设定displaytype属性");
        }
        types = Tools.stringToLinkedList(displaytype);
    }

    /**
     *页面装载完成后需要调用.
     *
     *根据types中的每种类型创建一个显示这种类型数据的表格元素；
     *创建的元素放在同一动态表的parent元素中.
     */
    private void createElementsBaseDisplayType() {
        //获取第一个表格的parent元素.
        Element parent = (Element) showBody.getParentNode();
        //清除掉这个父元素的所有子元素.
        ExtendElement.removeChilds(parent);
        // The parent was emptied just before, so the original showbody is no longer in the page
        // and serves only as the cloning template; one clone is appended per type, in list order.
        Iterator iter = types.iterator();
        while (iter.hasNext()) {
            String typeName = (String) iter.next();
            //根据类型来创建一个作为表格的显示元素.
            createElementBaseDisplayType(parent, typeName);
        }

    }

    /**
     * 根据一种数据显示类型来创建一个动态表
     * @param parent
     * @param typeName
     */
    private void createElementBaseDisplayType(Element parent, String typeName) {
        //创建一个显示某种类型数据表格的元素.
        //获取这个元素的表格体部分，目的是修改这个表格的名字.
        //与类型相关.
        Element node = (Element) showBody.cloneNode(true);
        // Only the first table inside the clone is renamed, and getShowElementOfTable later finds
        // it by this name.
        Element table = (Element) (node.getElementsByTagName("table").item(0));
        table.setAttribute("name", typeName);
        parent.appendChild(node);

    }

    /**
     * 分多次显示所有行信息.(种类数=显示表格个数)
     *
     */
    private void show() {
        // For each type, the template row is detached first and then cloned once per record, so
        // the table ends with exactly getRowsForDisplaytype rows of that type (for example 3
        // records give 3 rows and 0 records give none).
        Iterator iter = types.iterator();
        while (iter.hasNext()) {
            String typeName = (String) iter.next();
            //获取显示行的原型和种类.
            Element show = getShowElementOfTable(typeName);
            //获取用于显示这种类型数据的表格元素.
            Element table = (Element) (show.getParentNode());
            //删除原始的显示行
            table.removeChild(show);
            //对这种类型的数据进行显示.
            //获取本次需要显示的行数.
            int count = ((EngrossDisplayTableModel) model).getRowsForDisplaytype(
                typeName);
            for (int i = 0; i < count; i++) {
                //创建一个新的显示行，并命名.在table的尾部增加一行
                //i为当前要显示的行数,使用原始的行作为模板创建行
                createElementAndSet(table, show, typeName, i);
            }
        }
        setTitleName();
    }

    /**
     * 获取表格元素的显示行元素.
     * @param typeName
     * @return
     */
    private Element getShowElementOfTable(String typeName) {
        // Takes the first element named after the type, which must exist, and the first "show" row
        // inside it; a table without a "show" row throws.
        Element table = (Element) (ExtendElement.findElements(element, "name", typeName).get(0));
        LinkedList list = ExtendElement.findElements(table, "type", "show");
        if ( (list == null) || (list.size() == 0)) {
            throw new RuntimeException("未设定show标签,页面错误");
        }
        return (Element) (list.get(0));
    }

    /**
     * 根据原始数据创建一个新的行(显示一条数据),并填充这条数据的各项信息
     * @param table
     * @param show
     * @param typeName
     * @param i
     */
    private void createElementAndSet(Element table, Element show, String typeName,
                                     int i) {
        // The clone is appended before it is filled, so rows appear in record order. Index i is
        // the zero-based record number, and the model's time segment tables are keyed by its
        // string form.
        Element elem = (Element) show.cloneNode(true);
        table.appendChild(elem);
        setEntrepreneurName(elem, i, typeName);
        //获取对应行号的信息表
        LinkedList list = ( (EngrossDisplayTableModel) model).getTimeSegments(String.
            valueOf(i), typeName);
        String color = getShowColorForTypeName(typeName);
        updatePage(elem, list, color);
    }

    /**
     * 设置新的行的第一列(即预约单位或者使用单位的名字)
     * @param trElement
     * @param i
     * @param typeName
     */
    private void setEntrepreneurName(Element trElement, int i, String typeName) {
        // The row needs an element whose "entrepreneur" attribute is "entrepreneur"; its content
        // is replaced with the model's name for record i of this type.
        Element e = (Element) (ExtendElement.findElements(trElement, "entrepreneur",
            "entrepreneur").get(0));
        String value = ( (EngrossDisplayTableModel) model).getEntrepreneurOfRow(i,
            typeName);
        ExtendElement.replaceElementContext(e, value);

    }

    private void setTitleName() {
        // Every element with title="title" gets the model's title as a text node; with no such
        // element, nothing changes.
        LinkedList list = ExtendElement.findElements(getElement(), "title",
                                                    "title");
        if ( (list == null) || (list.size() <= 0)) {
            return;
        } else {
            String name = ((EngrossDisplayTableModel)model).getTitle();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
            	Element e =(Element)iter.next();
            	ExtendElement.replaceElementContext(e, e.getOwnerDocument().createTextNode(name));
            }
        }
    }

    /**
     * 根据表格的名字(bespeak或者engross)得到这种表格专用的showcolor.
     * @param typeName
     * @return
     */
    private String getShowColorForTypeName(String typeName) {

        // The colour is read from an attribute built from the type name, for example "engross"
        // reads "engrosscolor", and a missing one throws a RuntimeException.
        String color = element.getAttribute(typeName + "color");

        if ( (color == null) || color.equals("")) {
            throw new RuntimeException("为设置根元素属性 " + typeName + "color");
        }
        return color;

    }

    /**
     * 根据一个elem(显示行数据的元素),获取这个显示行中对应特定时间段的元素.
     * @param elem
     * @param ts
     * @return
     */
    private Element getTimeElemForTimeSegement(Element elem, TimeSegment ts) {
        //获得时间刻度对应的小时的字符串,用于与时间标记相匹配.
        String biao = String.valueOf(ts.getBSCalendar().getHour());
        // The hour is formatted without padding, so hour 9 must match a cell with time="9"; a row
        // without such a cell fails on get(0).
        return (Element) (ExtendElement.findElements(elem, "time", biao).
                                    get(0));
    }

}
