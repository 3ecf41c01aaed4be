/*
 * Renders year, month and day select elements and a saveresult field that holds the date as
 * yyyyMMdd. It walks up the parent chain to the nearest FormTransferComponent and reads the saved
 * value from that component's form model. The placeholder words year, month, day and date in the
 * event scripts are replaced with the real element names. The matching options are then marked
 * selected, taken from the saved value when it is usable and from the current date otherwise. The
 * calendar field is reset to the current time on every render, and the getCurrent methods read it.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.workflow.support.FormTransferComponent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * 生成时间的组件
 */
public class HTMLTimeComponent extends HTMLBasicComponent {
    private GregorianCalendar calendar = new GregorianCalendar();
    private String result = "";

    public HTMLTimeComponent(HTMLBasicComponent parent) throws
            Exception {
        super(parent);

    }

    public void updateElement() throws Exception {
        HTMLBasicComponent com = this.parent;
        // The loop needs a FormTransferComponent among the ancestors, because it stops only at
        // one.
        while (!(com instanceof FormTransferComponent)) {
            com = com.parent;
        }
        // Setting the time here keeps getCurrentYear, getCurrentMonth and getCurrentDay current
        // for each render.
        calendar.setTime(new Date());
        LinkedList v = new LinkedList();
        // Each of the four lookups takes the first element whose attribute is "true", so the
        // template must contain all four.
        v = ExtendElement.findElements(element, "year", "true");
        Element year = (Element) v.get(0);
        String yearName = year.getAttribute("name");

        v = ExtendElement.findElements(element, "month", "true");
        Element month = (Element) v.get(0);
        String monthname = month.getAttribute("name");

        v = ExtendElement.findElements(element, "day", "true");
        Element day = (Element) v.get(0);
        String dayName = day.getAttribute("name");
        Element resultElement = (Element) ExtendElement.findElements(element, "saveresult", "true").get(0);
        String resultName = resultElement.getAttribute("name");
        //把事件脚本中的占位名换成实际的元素名
        String onclick = month.getAttribute("onclick");
        // Each placeholder is replaced in one pass and only as a whole word. The day
        // select gets no onclick rewrite. The onchange handlers also map 'date' to the result
        // field name.
        onclick = replaceNames(onclick, yearName, monthname, dayName, null);
        month.setAttribute("onclick", onclick);
        onclick = year.getAttribute("onclick");
        onclick = replaceNames(onclick, yearName, monthname, dayName, null);
        year.setAttribute("onclick", onclick);
        String onchange = year.getAttribute("onchange");
        onchange = replaceNames(onchange, yearName, monthname, dayName, resultName);
        year.setAttribute("onchange", onchange);
        onchange = month.getAttribute("onchange");
        onchange = replaceNames(onchange, yearName, monthname, dayName, resultName);
        month.setAttribute("onchange", onchange);
        onchange = day.getAttribute("onchange");
        onchange = replaceNames(onchange, yearName, monthname, dayName, resultName);
        day.setAttribute("onchange", onchange);
        String y = "";
        String m = "";
        String d = "";
        if (((HTMLFormModel) com.model).getAttributes() != null && ((HTMLFormModel) com.model).getAttributes().get(resultName) != null
                && ((String) ((HTMLFormModel) com.model).getAttributes().get(resultName)).length() >= 8) {
            result = (String) ((HTMLFormModel) com.model).getAttributes().get(resultName);
            // The saved value has at least 8 characters: 4 for the year, then 2 each for month
            // and day. A shorter one (an empty submit) takes the current date below.
            y = result.substring(0, 4);

            m = result.substring(4, 6);

            d = result.substring(6, 8);
            // The year, month and day selects need options whose values equal the parsed
            // substrings, or get(0) fails.
            Element e = (Element) ExtendElement.findElements(year, "value", y).get(0);
            e.setAttribute("selected", "selected");
            e = (Element) ExtendElement.findElements(month, "value", m).get(0);
            e.setAttribute("selected", "selected");
            e = (Element) ExtendElement.findElements(day, "value", d).get(0);
            e.setAttribute("selected", "selected");
            resultElement.setAttribute("value", result);
        } else {
            y = this.getCurrentYear();
            // Month and day are zero-padded, so month 3 gives "03" and matches two-digit option
            // values.
            m = this.getFormatTime(this.getCurrentMonth());
            d = this.getFormatTime(this.getCurrentDay());
            Element e = (Element) ExtendElement.findElements(year, "value", y).get(0);
            e.setAttribute("selected", "selected");
            e = (Element) ExtendElement.findElements(month, "value", m).get(0);
            e.setAttribute("selected", "selected");
            e = (Element) ExtendElement.findElements(day, "value", d).get(0);
            e.setAttribute("selected", "selected");
            // The default path writes the current date into the result field.
            resultElement.setAttribute("value", y + m + d);
        }


    }


    public String getCurrentYear() {
        // Calendar.MONTH counts from 0, so 1 is added to get the month number.
        return Integer.toString(calendar.get(Calendar.YEAR));
    }

    public String getCurrentMonth() {
        return Integer.toString(calendar.get(Calendar.MONTH) + 1);
    }

    public String getCurrentDay() {
        return Integer.toString(calendar.get(Calendar.DATE));
    }

    public String getFormatTime(String time) {
        String result = "";
        // Only strings shorter than two characters are padded: "7" gives "07" and an empty string
        // gives "0".
        if (time.length() < 2) {
            result = "0" + time;
        } else {
            result = time;
        }
        return result;
    }

    private static String replaceNames(String script, String yearName, String monthName, String dayName, String dateName) {
        // Word boundaries keep "year" from matching inside names such as "yearName". When dateName
        // is null, "date" is left unchanged. For example, "set(year,month)" with the names y1 and
        // m1 becomes "set(y1,m1)".
        Matcher mt = Pattern.compile(dateName == null ? "\\b(year|month|day)\\b" : "\\b(year|month|day|date)\\b").matcher(script);
        StringBuffer sb = new StringBuffer();
        while (mt.find()) {
            String g = mt.group();
            String r = g.equals("year") ? yearName : g.equals("month") ? monthName : g.equals("day") ? dayName : dateName;
            // quoteReplacement makes '$' and '\' in an element name literal text instead of group
            // references.
            mt.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        mt.appendTail(sb);
        return sb.toString();
    }


}
