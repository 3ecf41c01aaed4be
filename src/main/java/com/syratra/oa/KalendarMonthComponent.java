/*
 * Shows one month of calendar entries. A selectedday request parameter picks a new day, which is
 * handed to the month model. The title element is rewritten as that day's year and month followed
 * by "日程安排" before the container renders its cells; without the parameter the current day is used.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class KalendarMonthComponent extends HTMLTableContainerComponent {
 
    private BSCalendar selectedday = BSCalendar.now();
    public KalendarMonthComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);   
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {    
        String day = request.getParameter("selectedday");
        if (day != null && !day.equals("")) {
            selectedday = getSelectedDay(day);
            ((KalendarMonthModel)this.getModel()).setSelectedDay(selectedday);   
        }
        Element e = (Element) ExtendElement.findElements(this.element, "type",
            "title_type").get(0);
        String s = selectedday.toString("yyyy年m月") + "日程安排";
        ExtendElement.replaceElementContext(e, s);
        super.service(request, response);
    }

    /**
     * The year and month come from the value attributes of the yearofdate and monthofdate
     * elements, and the day from the text of the element whose id is the parameter. Month 3 and
     * day 7 become "03" and "07", giving year + "0307". Non-numeric text throws
     * NumberFormatException.
     */
    protected BSCalendar getSelectedDay(String day) {
        Element element = this.getPage().getElement();
        Element yearofdate = (Element) ExtendElement.findElements(element, "id",
            "yearofdate").get(0);
        String year = yearofdate.getAttribute("value");
        Element monthofdate = (Element) ExtendElement.findElements(element, "id",
        "monthofdate").get(0);
        String month = monthofdate.getAttribute("value");
        int m = Integer.parseInt(month);
        if (m < 10) {
            month = "0" + month;
        }

        Element dayofdate = (Element) ExtendElement.findElements(element, "id",
                day).get(0);
        Text text = (Text) ExtendElement.findElementContext(dayofdate).get(0);
        day = text.getData(); 
        int d = Integer.parseInt(day);
        if (d < 10) {
            day= "0" + day;
        }
        String cal = year + month + day;

        return new BSCalendar(cal);
    }
}
