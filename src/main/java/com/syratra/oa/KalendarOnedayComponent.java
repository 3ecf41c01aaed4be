/*
 * Renders one day cell of a calendar. It loads the entities of the configured entitytype, narrowed
 * by key,value pairs taken from the container or from the element's condition attribute. It keeps
 * the entities whose f_starttime falls on the selected day and appends a filled copy of the row
 * template for each. Calls go init (template row, format, login user), then initParam (day and
 * condition), service (load) and updateElement (render); a cell whose parameters carry no day
 * removes its own element instead.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KalendarOnedayComponent extends HTMLBasicComponent implements
        ContainerParam {
    private BSCalendar selectedday = BSCalendar.now();

    /**
     * Replaced in init by the element's format attribute when it has one.
     */
    private String format = "cw m月d日";

    /**
     * Entities loaded by getData; getTodayDatas casts each one to KalendarModel.
     */
    private LinkedList datas = new LinkedList();

    private String entityType = "";

    /**
     * Comma-separated key,value pairs such as "userid,#loginuser#,f_type,meeting"; when empty,
     * getData falls back to the element's condition attribute.
     */
    private String condition = "";

    /**
     * Template row found in init and deep-cloned once per displayed entry.
     */
    private Element trElement = null;
    private User loginUser;

    public KalendarOnedayComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    @Override
    public void init(HttpServletRequest request, org.w3c.dom.Element e)
            throws Exception {
        super.init(request, e);
        this.loginUser = (User) request.getSession().getAttribute("loginUser");
        this.entityType = this.element.getAttribute("entitytype");
        String format = this.element.getAttribute("format");
        if (format != null && !format.equals("")) {
            this.format = format;
        }
        this.trElement = (Element) ExtendElement.findElements(this.element,
                "type", "tr").get(0);
    }

    private void getData(HttpServletRequest request) {
        try {
            Hashtable ht = new Hashtable();
            ht.put("entitytype", this.entityType);

            if (condition == null || condition.equals("")) {
                condition = getCondition();
            }
            if (condition != null && !condition.equals("")) {
                // Parts are read two at a time, so an odd count throws
                // ArrayIndexOutOfBoundsException, which the catch wraps in a RuntimeException like
                // any other failure.
                String[] value = condition.split(",");
                for (int i = 0; i < value.length; i = i + 2) {
                    ht.put(value[i], value[i + 1]);
                }
            }
            datas = EntityManager.getInstance().getObjects(
                "com.syratra.baseadapter.SimpleEntity", ht);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String getCondition() {
        if (this.getElement().getAttribute("condition") == null) {
            return "";
        } else {
            String result = this.getElement().getAttribute("condition");
            // #loginuser# becomes the session user's ID, so "userid,#loginuser#" puts that ID
            // under userid.
            result = result.replaceAll("#loginuser#", this.loginUser.getID());
            return result;
        }
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.service(request, response);
        getData(request);

    }

    @Override
    protected void updateElement() throws Exception {
        super.updateElement();
        // selectedday is null when initParam got no "day" value.
        if (this.selectedday != null) {
            setTodayCalendar();
        } else {
            this.element.getParentNode().removeChild(this.element);
        }

    }

    private LinkedList getTodayDatas(BSCalendar calendar) {
        LinkedList result = new LinkedList();
        Iterator it = this.datas.iterator();
        while (it.hasNext()) {
            KalendarModel entity = (KalendarModel) it.next();
            // Sets each entity's reference day to this cell's date, and the entity keeps that
            // setting after the loop.
            entity.setNow(calendar);
            if (entity.isToday("f_starttime", "yyyy-mm-dd")) {
                result.add(entity);
            }
        }
        return result;
    }

    public void setTodayCalendar() {
        Element tableElement = this.element;
        Element headlinkElement = (Element) ExtendElement
                .findElements(tableElement, "type", "headlink").get(0);
        String sclick = headlinkElement.getAttribute("onclick");
        // Puts the day's default string form into the head link's "day=#day#" placeholder.
        sclick = sclick.replaceAll("day=#day#", "day="
                + this.selectedday.toString());
        headlinkElement.setAttribute("onclick", sclick);

        Element headElement = (Element) ExtendElement.findElements(tableElement,
                "type", "head").get(0);
        String s = this.selectedday.toString(format);
        ExtendElement.replaceElementContext(headElement, s);

        Element titlesElement = (Element) ExtendElement.findElements(
                tableElement, "type", "titles").get(0);
        // Old rows are removed first, so each render lists only this day's entries.
        ExtendElement.removeChilds(titlesElement);
        LinkedList todayCalendars = getTodayDatas(this.selectedday);
        Iterator it = todayCalendars.iterator();
        int i = 0;
        while (it.hasNext()) {
            i++;
            Entity entity = (Entity) it.next();

            Element elemettr = (Element) this.trElement.cloneNode(true);

            Element elemetLink = (Element) ExtendElement.findElements(elemettr,
                    "type", "link").get(0);
            String onclick = elemetLink.getAttribute("onclick");
            onclick = this.replaceOnClick(entity, onclick);
            elemetLink.setAttribute("onclick", onclick);

            NodeList contextList = elemettr.getElementsByTagName("context");
            // Each context element's type attribute names the attribute it shows, resolved by
            // getAttributeValue.
            for (int coni = 0; contextList != null && coni < contextList.getLength(); coni++) {
                Element ae = (Element) contextList.item(coni);
                String attributeName = ae.getAttribute("type");
                String attributeValue = getAttributeValue(entity, attributeName);
                ExtendElement.replaceElementContext(ae, attributeValue);
            }
            titlesElement.appendChild(elemettr);
        }
    }

    protected String getAttributeValue(Entity entity, String attributeName) {
        if ("f_conferencestarttime".equalsIgnoreCase(attributeName)) {
            return getConferenceStartTime(entity);
        }

        // Other types are looked up lowercased, so "F_Title" reads the attribute f_title.
        return (String) entity.getAttributes().get(attributeName.toLowerCase());
    }

    protected String getConferenceStartTime(Entity entity)
    {
        // Concatenation turns any value into text, and a missing one becomes "null".
        return entity.getAttributes().get("f_conferencestarttime") + "";
    }
    /**
     * Only the first #name# placeholder is filled from the entity's attribute of that name, and it
     * is left as is when that attribute is missing or null. Then every #nodeid# becomes the id,
     * and every "result" becomes "resultdarpent_" plus this component's name. For example, with
     * title "Budget" and id "7", "view('#title#','#nodeid#',result)" becomes
     * "view('Budget','7',resultdarpent_<name>)".
     */
    protected String replaceOnClick(Entity entity, String onClick) {
        int pos1 = onClick.indexOf("#");
        if (pos1 >= 0) {
            String sub = onClick.substring(pos1 + 1);
            int pos2 = sub.indexOf("#");
            if (pos2 >= 0) {
                String name = sub.substring(0, pos2);
                if (entity.getAttributes().containsKey(name)) {
                    String value = (String) entity.getAttributes().get(name);
                    if (value != null) {
                        onClick = onClick.replace("#" + name + "#", value);
                    }
                }
            }

        }
        
        String id = (String) entity.getAttributes().get("id");
        onClick = onClick.replaceAll("#nodeid#", id);
        int index = onClick.indexOf("result");
        if (index!=-1) {
            onClick = onClick.replaceAll("result", "resultdarpent_" + 
                    this.getName());
        }
       
        return onClick;
    }

    public void initParam(HttpServletRequest request, HashMap params) {
        // Either may be null; a null condition makes getData fall back to the element's attribute.
        this.selectedday = (BSCalendar) params.get("day");
        this.condition = (String) params.get("condition");

    }

}
