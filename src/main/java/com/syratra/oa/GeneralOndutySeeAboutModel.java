/*
 * Table model for viewing general-duty entries. After the base adapter loads the rows, only
 * general-duty ones are kept, and then service takes one of two paths. With no search condition,
 * it builds five weekly rows starting from the current week and writes the time span they cover.
 * With a condition, it keeps the rows matching every key and removes the style attribute from the
 * first displaycontrol element. The calendar in now is captured when the model is created and
 * given its first weekday in init, so init must run before service.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.tools.BSCalendar;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 总值班查看模板
 */
public class GeneralOndutySeeAboutModel extends HTMLBasicTableModelAdapter {

    /**
     * Captured once, when the model instance is created; every week range is computed from this
     * moment.
     */
    BSCalendar now = BSCalendar.now();

    public void init(HttpServletRequest req) throws Exception {
        super.init(req);
        now.setFirstDayOfWeek(1);
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws Exception {
        super.service(req, res);
        String type = "总值班";

        // condition is inherited from the base adapter; a null or empty condition selects the
        // weekly view.
        if (condition == null || condition.isEmpty()) {
            datas = dataFilter(datas, type);
            datas = dataFilterWithTime(datas);
        } else {
            datas = dataFilter(datas, type);
            datas = dataFilterWithCondition(datas, condition);
            LinkedList elements = ExtendElement.findElementsOfAttr(component.getElement(), "displaycontrol");
            // At least one element carrying a displaycontrol attribute must exist, or get(0)
            // throws.
            Element e = (Element) elements.get(0);
            e.removeAttribute("style");
        }

    }

    //根据搜索条件，过滤填充页面的数据
    private List dataFilterWithCondition(List datas, Hashtable condition) {
        // The result holds, once each and in data order, the items matching every key; an item
        // without a key does not match.
        List result = new LinkedList();

        Object[] keys = condition.keySet().toArray();
        Iterator iter = datas.iterator();
        while (iter.hasNext()) {
            SimpleEntity item = (SimpleEntity) iter.next();
            boolean matched = true;
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                String value = (String) condition.get(key);
                if (!value.equals(item.getAttributes().get(key))) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                result.add(item);
            }
        }
        return result;
    }

    //根据时间过滤填充表格的数据，每周一条，共五周
    private List dataFilterWithTime(List datas) {
        List result = new LinkedList();
        boolean getFirstTime = false;
        SimpleEntity firstTime = null;
        SimpleEntity endTime = null;
        // Always produces five rows, for weeks 0 to 4. A week without an entry gets a placeholder
        // row so the table keeps its shape. firstTime is the first week with data and endTime the
        // last, so data only in weeks 1 and 3 spans from week 1's start to week 3's finish.
        for (int i = 0; i <= 4; i++) {
            SimpleEntity weekOnduty = getOndutyData(datas, i);
            if (weekOnduty != null) {
                if (!getFirstTime) {
                    firstTime = weekOnduty;
                    getFirstTime = true;
                }
                endTime = weekOnduty;
                result.add(weekOnduty);
            } else {

                SimpleEntity nullData = new SimpleEntity();
                nullData.getAttributes().putAll(getNullData());
                result.add(nullData);
            }
        }
        displayInfo(firstTime, endTime);
        return result;
    }

    //显示时间跨度
    private void displayInfo(SimpleEntity firstTime, SimpleEntity endTime) {
        LinkedList elements = ExtendElement.findElements(component.getElement(), "name", "shijiankuadu");
        Element element = null;

        if (elements.size() > 0) {
            element = (Element) elements.get(0);
            // With no week of data the span element is set to a single space; a missing span
            // element throws and aborts service.
            if (firstTime != null && endTime != null) {
                String startTime = (String) firstTime.getAttributes().get("f_starttime");
                String end = (String) endTime.getAttributes().get("f_finishtime");
                ExtendElement.replaceElementContext(element, "从" + startTime + "到" + end);
            } else {
                ExtendElement.replaceElementContext(element, " ");
            }
        } else {
            throw new RuntimeException("值班查看，从页面得显示时间跨度元素错误");
        }
    }

    private SimpleEntity getOndutyData(List datas, int weeks) {
        List temp = new LinkedList();
        SimpleEntity result = null;
        // The week starts the day after the date getFirstDayOfAfterWeek returns and ends six days
        // later, so the range covers seven days inclusive.
        BSCalendar monday = now.getFirstDayOfAfterWeek(weeks);      //取得当前星期天以后计算多少周后的那个星期天的日期
        monday = monday.getCalendarAfterDay(1);                     //星期天后移一天得到星期一
        BSCalendar sunday = monday.getCalendarAfterDay(6);          //一个星期的最后一天
        Iterator iter = datas.iterator();
        while (iter.hasNext()) {
            SimpleEntity item = (SimpleEntity) iter.next();
            String startTime = (String) item.getAttributes().get("f_starttime");
            String finishTime = (String) item.getAttributes().get("f_finishtime");
            // Dates are compared as text on their first 10 characters, so both sides must share
            // the same fixed-width layout for the order to hold.
            if (startTime.substring(0, 10).compareTo(monday.toString("yyyy-mm-dd")) >= 0 && startTime.substring(0, 10).compareTo(sunday.toString("yyyy-mm-dd")) <= 0) {        //判断开始时间是否在这周一到周日之内
                // Matching items are changed in place: their start and finish times are cut to the
                // first 10 characters, and displayInfo then shows these shortened values.
                item.getAttributes().put("f_starttime", startTime.substring(0, 10));
                item.getAttributes().put("f_finishtime", finishTime.substring(0, 10));
                temp.add(item);
            }
        }
        // If several entries fall in one week, the first in data order is used and a message is
        // printed.
        if (temp.size() > 1) {
            System.out.println("值班数据有误！有多条数据，取第一条");
            result = (SimpleEntity) temp.get(0);
        } else if (temp.size() == 1) {
            result = (SimpleEntity) temp.get(0);
        } else {
            return null;
        }
        return result;
    }

    //按值班类型过滤数据
    private List dataFilter(List datas, String type) {
        List result = new LinkedList();
        Iterator iter = datas.iterator();
        while (iter.hasNext()) {
            SimpleEntity item = (SimpleEntity) iter.next();
            String onDutyType = (String) item.getAttributes().get("zhibanleixing");
            if (onDutyType != null && onDutyType.equals(type)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Builds a placeholder row with a fresh id from SequenceFind and a full-width space in every
     * shown field, so empty weeks render blank cells. Failing to get an id aborts with a
     * RuntimeException.
     */
    private Hashtable getNullData() {
        Hashtable result = new Hashtable();
        String id = null;
        try {
            id = new StringBuilder().append(SequenceFind.getID()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        result.put("id", id);
        result.put("title", "　");
        result.put("zhibanleixing", "　");
        result.put("f_starttime", "　");
        result.put("f_finishtime", "　");
        result.put("f_content", "　");
        return result;
    }
}
