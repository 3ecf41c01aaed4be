/*
 * Decides whether a calendar entry falls on a reference day, taking the entry's repeat type into
 * account, and carries the start and finish values of a form being saved. isToday reads
 * f_repeattype, f_finishtime and the requested date field, stores trimmed copies in startTime and
 * finishTime, and hands off to one repeat check. Those checks read the shared fields and the now
 * calendar, so their results are meaningful only right after isToday has set them. setNow and
 * isSomeday replace now, and the change stays for later calls.
 */
package com.syratra.oa;

import com.syratra.baseadapter.SimpleEntity;
import com.syratra.tools.BSCalendar;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KalendarModel extends SimpleEntity {
    private static final long serialVersionUID = 8670321794805019400L;

    /**
     * Reference day for every comparison; starts as the creation time.
     */
    private BSCalendar now = BSCalendar.now();

    /**
     * Scratch values shared by the date checks and the save path; service fills them from the
     * request and each check overwrites them.
     */
    protected String startTime = null;

    protected String finishTime = null;

    public KalendarModel() {
        super();
    }

    public KalendarModel(Hashtable attr) {
        super(attr);
    }

    public boolean isSomeday(String someday,
            String fieldname, String format) {
        // Replaces now for good, so later isToday calls on this object also compare against
        // someday.
        now = new BSCalendar(someday);
        return this.isToday(fieldname, format);
    }
    public boolean isOthersCalendar(String someday,
            String fieldname, String format){
        // With no canseepeople list, only entries whose f_secrecylevel is "公开" are checked against
        // someday. With a list, a viewer whose ID is a whole entry in it gets true whatever the
        // date.
        String peopleIds = (String)this.getAttributes().get("canseepeople");
        if(peopleIds == null || peopleIds.equals("")) {
            String secrecyl = (String)this.getAttributes().get("f_secrecylevel");
            if("公开".equals(secrecyl)) {
               return isSomeday(someday,fieldname, format);
            }
        } else {
            if(containsId(peopleIds, super.loginUser.getID())){
                return true;
            }
        }
        
        return false;
    }
    @Override
    public boolean isToday(String fieldname, String format) {
        String repeatType = (String) this.getAttributes().get("f_repeattype");
        if (repeatType == null || repeatType.equals("")) {
            repeatType = "不重复";
        }
        String fieldValue = (String) this.getAttributes().get(fieldname);

        String f = (String) this.getAttributes().get("f_finishtime");// finish time
        if (fieldValue == null || fieldValue.equals("")) {
            return false;
        } else {
            // Keeps as many characters as the format has, so "yyyy-mm-dd" cuts a full timestamp to
            // its ten-character date; a shorter value throws StringIndexOutOfBoundsException.
            // finishTime always comes from f_finishtime, even when fieldname is that field, and
            // keeps its old value when f_finishtime is empty.
            startTime = fieldValue.substring(0, format.length());            
            if (f != null && !f.equals("")) {
                finishTime = f.substring(0, format.length()); 
            }
            // "不重复" (also used for a missing type) is non-repeating, "每天" daily, "每周" weekly, "每月"
            // monthly and "每年" yearly; any other value yields false.
            if (repeatType.equals("不重复")) {
                return isNoRepeat(format);
            } else if (repeatType.equals("每天")) {
                return isBeforeToday();
            } else if (repeatType.equals("每周")) {
                return isEveryWeek();
            } else if (repeatType.equals("每月")) {
                return isEveryMonth();
            } else if (repeatType.equals("每年")) {
                return isEveryYear();
            } else {
                return false;
            }
        }
    }

    /**
     * True when today, formatted the same way, sorts at or after the stored date; a missing value
     * returns nullValue.
     */
    public boolean isAfterToday(String fieldname, String format, boolean nullValue) {
        String s = (String) this.getAttributes().get(fieldname);
       
        if (s == null || s.equals("")) {
            return nullValue;
        } else {
            startTime = s.substring(0, format.length());
            String today = now.toString(format);
            if (today.compareTo(startTime)>=0) {
                return true;
            }
            else
                return false;
        }
    }
    public boolean isBeforeToday(String fieldname, String format, boolean nullValue) {
        String s = (String) this.getAttributes().get(fieldname);
       
        if (s == null || s.equals("")) {
            return nullValue;
        } else {
            startTime = s.substring(0, format.length());
            String today = now.toString(format);
            if (startTime.compareTo(today)>=0) {
                return true;
            }
            else
                return false;
        }
    }
    @Override
    public void init(HttpServletRequest request) throws Exception{
        // id stays null when the request has no id parameter, and service and updateAttributes
        // treat that as a new entry.
        this.id = request.getParameter("id");
        super.init(request);        
    }
    
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
    throws Exception{ 
        super.service(request, response);
        if(this.id == null){
            this.startTime = request.getParameter("f_starttime");
            this.finishTime = request.getParameter("f_finishtime");            
        }      
    }
    
    @Override
    public void updateAttributes(Hashtable ht) throws Exception{
        // For a new entry with a blank start or finish, that attribute is set to an empty string
        // before the update.
        if((this.startTime == null || this.startTime.equals(""))&& this.id == null){
            this.getAttributes().put("f_starttime", "");
        }
        if((this.finishTime== null || this.finishTime.equals(""))&& this.id == null){
            this.getAttributes().put("f_finishtime", "");
        }
        super.updateAttributes(ht);
    }
    public boolean isNoRepeat(String format) {
        String today = now.toString(format);    
        if (startTime != null && startTime.equals(today)
                ) {
            return true;
        } else {
            return false;
        }
    }
    String id;
    /**
     * Dashes are stripped so "yyyy-mm-dd" becomes eight digits for BSCalendar, and then the
     * default string forms are compared. compareTo < 1 means start sorts at or before now, and a
     * finish, when present, must sort at or after now. The weekly, monthly and yearly checks reuse
     * this as their range test.
     */
    public boolean isBeforeToday() {
        String s = startTime.replaceAll("-", "");
        String f = null;
        if (finishTime != null && !finishTime.equals("")) {
            f = finishTime.replaceAll("-", "");
        }
        BSCalendar calendarStart = new BSCalendar(s);
        BSCalendar calendarFinish = new BSCalendar(f);
        String start = calendarStart.toString();
        String finish = calendarFinish.toString();      
        String nowTime = now.toString();
        if (start.compareTo(nowTime) < 1) {
            if (finishTime != null && !finishTime.equals("")) {
                if (finish.compareTo(nowTime) >= 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean isEveryWeek() {
        String s = startTime.replaceAll("-", "");
        BSCalendar calendarStart = new BSCalendar(s);
        // Weekly entries match only on the start day's weekday, and still need the range check.
        int startDayOfWeek = calendarStart.getDayOfWeek();        
        int nowDayOfWeek = now.getDayOfWeek();
        if (startDayOfWeek == nowDayOfWeek) {
            return isBeforeToday();
        } else {
            return false;
        }
    }

    public boolean isEveryMonth() {
        String s = startTime.replaceAll("-", "");
        BSCalendar calendar = new BSCalendar(s);
        // Monthly entries compare only the two-digit day, so a start day of 05 matches the 5th of
        // each month within range.
        String startDay = calendar.toString("dd");
        String nowDay = now.toString("dd");

        if (startDay.equals(nowDay)) {
            return isBeforeToday();
        } else {
            return false;
        }
    }

    public boolean isEveryYear() {
        String s = startTime.replaceAll("-", "");
        BSCalendar calendar = new BSCalendar(s);
        // Yearly entries compare month and day as four digits, so 0315 matches only that day each
        // year.
        String startMonthDay = calendar.toString("mmdd");
        String nowMonthDay = now.toString("mmdd");
        if (startMonthDay.equals(nowMonthDay)) {
            return isBeforeToday();
        } else {
            return false;
        }
    }

    /**
     * True when id occurs in list as a whole entry, not as part of a longer id.
     */
    private static boolean containsId(String list, String id) {
        // In "12,123", id "23" is found at 4 but follows the digit 1, and no later match exists,
        // so the result is false; id "12" at 0 is followed by a comma, so the result is true.
        int i = list.indexOf(id);
        while (i != -1) {
            int end = i + id.length();
            if ((i == 0 || !Character.isLetterOrDigit(list.charAt(i - 1)))
                    && (end == list.length() || !Character.isLetterOrDigit(list.charAt(end)))) {
                return true;
            }
            i = list.indexOf(id, i + 1);
        }
        return false;
    }

    public void setNow(BSCalendar calendar) {
        this.now = calendar;
    }
}
