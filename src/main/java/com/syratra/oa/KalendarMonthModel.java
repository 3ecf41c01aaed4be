/*
 * Supplies the cells of a month grid: blank cells for the first week's days before the first of
 * the month, then one cell per day, each carrying its date under the "day" key.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KalendarMonthModel implements HTMLTableContainerModel {
    private BSCalendar selectedday = BSCalendar.now();

    public void init(HttpServletRequest request) throws Exception {
        
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    
        
    }

    public void setComponent(HTMLBasicComponent component) {
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {
    }

    public int getCount() {
        return getDays();
    }

    /**
     * With 3 blank days, cells 0 to 2 get an empty map and cell 5 gets the first of the month plus
     * 2 days.
     */
    public HashMap getInitParams(int number) {
        HashMap result = new HashMap();
        int days = this.selectedday.getNullDaysOfFirstWeek();
        if (number >= days) {
            int value = number - days;
             BSCalendar day = this.selectedday.getFirstDayOfMonth()
            .getCalendarAfterDay(value);
            result.put("day",day );
        }
        return result;
    }
    
    public void setSelectedDay(BSCalendar calendar) {
        this.selectedday = calendar;
    }

    /**
     * For example, 30 days plus 3 blank cells gives 33 cells.
     */
    private int getDays() {
        int dayNumber = this.selectedday.getDaysOfMonth();
        int nullDays = this.selectedday.getNullDaysOfFirstWeek();
        return dayNumber + nullDays;
    }

}
