/*
 * Builds the home-page list of the login user's calendar entries that fall on today, shown in a
 * three-column table whose middle column is a link. init stores the session's login user. service
 * then loads that user's calendar entities, keeps those whose start or finish day matches today
 * under their repeat rule, writes the count into the page, narrows the list by the search
 * conditions and reverses its order. The table then calls getRowCount and modifyCellValue, which
 * read the same KalendarList, so service must finish before rendering.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLTableModelAdapter;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 返回数据源是一个日程安排列表
 * 
 */
public class KalendarInMainPage implements HTMLWithoutHeadTableModel,
        HTMLTableModelAdapter {
    /**
     * Maps an attribute name to the text that attribute must contain; set by
     * setCondition(Hashtable) and applied by filterAllKalendars.
     */
    protected Hashtable conditions = new Hashtable();

    protected HTMLBasicComponent component = null;

    /**
     * Rows of the table in display order; rebuilt by getKalendarsForEqual and filterAllKalendars,
     * and read by every cell callback.
     */
    private LinkedList KalendarList = new LinkedList();// 保存Kalendar
    
    private User loginUser = null;

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        return KalendarList.size();
    }

    public String getType(int col) {
        String[] types = { "space", "link", "space" };
        // Only indexes 0 to 2 exist; any other column throws ArrayIndexOutOfBoundsException.
        return types[col];
    }

    public void setCondition(String condition) {

    }

    public void setCondition(Hashtable condition) {
        this.conditions = condition;
    }

    public void modifyCellValue(Element td, Document doc, int row, int col,
            int titleSize) {
        if (KalendarList.size() > 0) {
            KalendarModel km = (KalendarModel) this.KalendarList.get(row);
            if (col == 1) {

                // Only column 1 is rewritten. The entry's id is added after every "id=" in the
                // link's onclick, so with id "42" "show?id=" becomes "show?id=42"; replaceAll also
                // hits text such as "userid=". An id that does not parse as an int throws
                // NumberFormatException.
                Element e = (Element) ExtendElement.findElements(td, "type",
                        "link").get(0);
                String onclick = e.getAttribute("onclick");
                onclick = onclick
                                .replaceAll(
                                        "id=",
                                        "id="
                                                + Integer
                                                        .parseInt((String) km
                                                                .getAttributes()
                                                                .get("id")));
                e.setAttribute("onclick", onclick);

                Element context = (Element) e.getElementsByTagName("context")
                        .item(0);
                String title = (String) km.getAttributes().get("title");// topic
                if (title == null) {
                    title = "Error";
                }

                String startTime = (String) km.getAttributes().get(
                        "f_starttime");// startTime;
                // The link text is the title followed by the start time in 【】. A missing title
                // shows as "Error", and text longer than titleSize is passed to Tools.getNewTopic.
                String topic = title + "【" + startTime + "】";

                if (topic.length() > titleSize) {
                    topic = Tools.getNewTopic(topic, titleSize);
                }
                ExtendElement.replaceElementContext(context, doc
                        .createTextNode(topic));
            }
        }
    }

    /**
     * Must run before service, which reads loginUser's ID for the query.
     */
    public void init(HttpServletRequest request) throws Exception {
        this.loginUser = (User)request.getSession().getAttribute("loginUser");
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        LinkedList tempList = getKalendarsOfUser();
        // KalendarList is only rebuilt when the query returns at least one entity.
        if (tempList != null && tempList.size() > 0) {
            getKalendarsForEqual(tempList);
        }
        Document doc = this.component.getPage().getDocument();
        // The count is written before the search conditions apply, so it is the number of today's
        // entries, not of the filtered ones.
        showRowCount(doc);

        if (conditions != null && conditions.size() > 0) {
            filterAllKalendars();
        }
        Collections.reverse(KalendarList);
    }

    /**
     * Only the entries that match the search conditions stay in the list.
     */
    private void filterAllKalendars() {
        LinkedList result = new LinkedList();
        Iterator iter = KalendarList.iterator();       
        while (iter.hasNext()) {
            SimpleEntity entity = (SimpleEntity) iter.next();
            if (accordCondition(entity)) {
                result.add(entity);
            }
        }
        KalendarList = result;
    }

    /**
     * An entity passes only if, for every condition with a non-empty value, its attribute of the
     * same name is non-empty and contains that value. For example, the condition title "plan"
     * accepts "weekly plan" and rejects a missing title; empty conditions are skipped.
     */
    private boolean accordCondition(SimpleEntity se) {
        Iterator keys = conditions.keySet().iterator();
        while (keys.hasNext()) {
            String keyName = (String) keys.next();
            String condValue = (String) conditions.get(keyName);
            String entityValue = (String) se.getAttributes().get(keyName);
            if (condValue == null || condValue.equals("")) {
            } else if (entityValue == null || entityValue.equals("")) {
                return false;
            } else { 
                if (entityValue.indexOf(condValue) == -1) {
                    return false;
                }              
            }
        }
        return true;
    }

    /**
     * Passes EntityManager the keys userid (the login user's ID) and entitytype "calendar" for the
     * SimpleEntity class.
     */
    private LinkedList getKalendarsOfUser() throws Exception {
        LinkedList result = new LinkedList();
        Hashtable ht = new Hashtable();
        String id = this.loginUser.getID();
        ht.put("userid", id);
        ht.put("entitytype", "calendar");
        result.addAll(EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity", ht));

        return result;
    }

    /**
     * Clears KalendarList and refills it, in query order, with the entries isShouldShow accepts;
     * each element is cast to KalendarModel.
     */
    private void getKalendarsForEqual(LinkedList allKalendars) {
        KalendarList.clear();
        Iterator iter = allKalendars.iterator();
        while (iter.hasNext()) {
            KalendarModel km = (KalendarModel) iter.next();
            if (isShouldShow(km)) {
                KalendarList.add(km);
            }
        }
    }

    /**
     * Counts as today if either the start or the finish field matches under the repeat rules in
     * isToday. The views move an entry's reference day, so it is set back to now first.
     */
    private boolean isShouldShow(KalendarModel km) {
        km.setNow(BSCalendar.now());
        if (km.isToday("f_starttime", "yyyy-mm-dd")
                || km.isToday("f_finishtime", "yyyy-mm-dd")) {
            return true;
        } else {
            return false;
        }
    }

    public void setComponent(HTMLBasicComponent component) {
        this.component = component;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {
    }

    /**
     * Needs setComponent first. Writes the current list size into the first count element inside
     * the component, and does nothing if there is none.
     */
    public void showRowCount(Document doc) {
        String count = Integer.toString(this.KalendarList.size());
        NodeList nl = this.component.getElement()
                .getElementsByTagName("count");
        if (nl.getLength() > 0) {
            Element e = (Element) nl.item(0);
            ExtendElement.replaceElementContext(e, doc.createTextNode(count));
        }
    }

    @Override
    public void modifyCellValue(Element td, Document doc, int row, int col) {

    }

    @Override
    public String getColumnName(int index) {
        return "";
    }
}
