/*
 * Builds the data behind EngrossDisplayTableComponent: for each display type ("bespeak" or
 * "engross") it runs an SQL query held in the page element's attribute of that name and turns each
 * returned record into a list of hour-cell time segments for the selected day. init captures the
 * first "show" row as the cell template, and service determines the date, then calls dispose,
 * which stores the raw result arrays and per-row segment lists. The component then reads them back
 * by zero-based row: the entrepreneur name from column 0, the segments by row key and the row
 * count as result length minus the header row.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModel;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.tools.BSCalendar;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 表格的第一列显示使用或预约单位名称,第一行表示时间（一天）.根据类型来显示(本页面只显示当天的情况)
 * 表格中对应的单元格由于时间占用而加颜色.单元格可以使用左半部分、右半部分或者整个单元格
 */
public class EngrossDisplayTableModel
    extends HTMLBasicTableModel {

    /**
     * Comes from the "name" request parameter; getTitle uses it as the attribute key on the
     * entity.
     */
    private String name; //实体对象中作为标题的属性名.
    private SimpleEntity entity = null;
    /**
     * Raw query results including the header row at index 0; columns 0, 1 and 2 are read as name,
     * start time and end time.
     */
    private String[][] bespeak = null;
    private String[][] engross = null;
    //bespeak的信息表
    private Hashtable bespeakHt = new Hashtable();
    //engross的信息表
    private Hashtable engrossHt = new Hashtable();
    //记录当前显示的日期(年月日)
    protected String date;
    //用来复制生成的tr元素
    protected Element rowElement = null;

    /**
     * All state is filled by init and service.
     */
    public EngrossDisplayTableModel() {}

    /**
     *核心的处理过程
     * @param types  需要处理的表格类型(目前只包括使用类型和预约类型两种)
     */
    protected void dispose(LinkedList types, SimpleEntity entity) throws Exception 
    {
    	// The entity must be assigned before the loop, because building the SQL calls getTitle,
    	// which reads it.
    	this.entity = entity;
        Iterator iter = types.iterator();
        String type = null;
        while (iter.hasNext()) {
            type = (String) iter.next();
            getInformationAndCreateTimeSegment(type);
        }
    }

    /**
     * 读取数据库,得到使用信息和占用信息,同时创建时间段
     * 供占用类型和预约类型,数据存储在engross属性和bespeak属性中.
     * @param type 占用表格的类型(主要有两种值: engross,bespeak)
     */
    private void getInformationAndCreateTimeSegment(String type) throws
        Exception {
        //得到bespeak
        if (type.equalsIgnoreCase("bespeak")) {
            // A type name other than bespeak or engross, in any letter case, is skipped and
            // produces no data.
            bespeak = getInfo("bespeak");
            if (bespeak != null) {
                createAllTimesegmentsAndSet(bespeak, "bespeak", bespeakHt);
            }
        }
        //得到engross
        else if (type.equalsIgnoreCase("engross")) {
            engross = getInfo("engross");
            if (engross != null) {
                createAllTimesegmentsAndSet(engross, "engross", engrossHt);
            }

        }
    }

    /**
     * 读取参数name,并获取显示行元素
     * @param request
     */
    public void init(HttpServletRequest request) throws Exception 
    {
        // The first element with type="show" becomes the template from which every record's time
        // segments are built.
        super.init(request);
        this.name = request.getParameter("name");
        //获取一个显示行的元素.
        rowElement = (Element) (ExtendElement.findElements(component.getElement(),
            "type", "show").get(0));

    }


    /**
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    public void service(HttpServletRequest request,
                        HttpServletResponse response) throws Exception {
    	// The date is set before dispose, because both the SQL placeholders and every TimeSegment
    	// depend on it.
    	SimpleEntity se = ((EngrossDisplayTableComponent)component).getEntity();
        date = getDate(request);

        LinkedList types = ( (EngrossDisplayTableComponent) component).getTypes();
        dispose(types ,se);
    }

    /**
     *获取得到时间刻度
     *@return 时间刻度
     */
    protected int getTimeSegmentCount() {
        // Counts the elements named "timesegment" inside the first "show" row; a page without a
        // "show" row throws.
        LinkedList list = ExtendElement.findElements(component.getElement(),
                                                     "type", "show");
        if ( (list == null) || (list.size() == 0)) {
            throw new RuntimeException("未设定show元素,页面错误");
        }
        Element show = (Element) (list.get(0));
        return (ExtendElement.findElements(show, "name", "timesegment")).
            size();
    }

    /**
     * 创建一天的时间段(time的tr对象内容应该与此一致)
     * 创建一天时间段的主要目的是为了设置这天中的所有时间段的开始刻度和结束刻度和状态.
     * @return
     */
    protected LinkedList createTimeSegments() {
        LinkedList result = new LinkedList();
        // Works on a deep clone, so reading the cells never touches the page. Every call returns
        // new TimeSegment objects, so each record gets its own list.
        LinkedList timeSegments = ExtendElement.findElements( (Element)
            rowElement.cloneNode(true), "name", "timesegment");
        if ( (timeSegments == null) || (timeSegments.size() <= 0)) {
            return result;
        }
        else {
            Iterator iter = timeSegments.iterator();
            while (iter.hasNext()) {
                Element timesegment = (Element) iter.next();
                TimeSegment ts = createTimeSegment(timesegment);
                result.add(ts);
            }
            return result;
        }

    }

    /**
     * 将一个html元素转化为java中的时间段对象
     * @param e
     * @return
     */
    protected TimeSegment createTimeSegment(Element e) {
        // Both the "time" and "cellminutes" attributes default to 0 when absent, and the segment
        // takes the current date field.
        double cellMinutes = getCellMinutes(e);
        int timeIden = getTimeIden(e);
        return new TimeSegment(date, timeIden, cellMinutes);
    }

    /**
     * 从指定的元素中获取cellminute的信息
     * @param e
     * @return
     */
    private double getCellMinutes(Element e) {
        // Parsed as a double; a non-numeric value throws NumberFormatException.
        double result = 0.0;
        String s = e.getAttribute("cellminutes");
        if ( (s != null) && ! (s.equals(""))) {
            result = Double.parseDouble(s);
        }
        return result;
    }

    /**
     * 从指定的元素中获取时间标记的信息
     * @param e
     * @return
     */
    private int getTimeIden(Element e) {
        // Parsed as an int, so a value such as "09" becomes 9; a non-numeric value throws.
        int result = 0;
        String s = e.getAttribute("time");
        if ( (s != null) && ! (s.equals(""))) {
            result = Integer.parseInt(s);
        }
        return result;
    }

    /**
     * 获取用户需要显示的日期,request为当前的请求对象
     * @param request
     * @return
     */
    private String getDate(HttpServletRequest request) {
        String result = "";
        //根据selectedday来获取修改前的日期.
        String selectedDay = request.getParameter("selectedday");
        // Without a "selectedday" parameter the current day is used; otherwise the day is rebuilt
        // from the page's date fields.
        if ( (selectedDay == null) || (selectedDay.equals(""))) {
            result = BSCalendar.now().toString("yyyy-mm-dd");
        }
        else {
            result = this.getSelectedDay(selectedDay).toString(
                "yyyy-mm-dd");
        }
        return result;
    }

    /**
     * 判断TimeSegment对应的日期与两个参数对应的天都相同
     * @param start
     * @param end
     * @param ts
     * @return
     */
    protected boolean isSameDay(BSCalendar start, BSCalendar end,
                                TimeSegment ts) {
        // Compares formatted day strings, so only the calendar day counts; both start and end must
        // fall on the segment's day.
        String startD = start.toString("yyyy-mm-dd");
        String endD = end.toString("yyyy-mm-dd");
        String tD = ts.getBSCalendar().toString("yyyy-mm-dd");

        if (startD.equalsIgnoreCase(tD) && endD.equalsIgnoreCase(tD)) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * 判断TimeSegment对应的日期在参数one对应的天相等
     * @param one
     * @param ts
     * @return
     */
    protected boolean isSameDay(BSCalendar one, TimeSegment ts) {
        // Single-calendar form of the same day-string comparison.
        String oneD = one.toString("yyyy-mm-dd");
        String tD = ts.getBSCalendar().toString("yyyy-mm-dd");
        if (oneD.equalsIgnoreCase(tD)) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     *根据select中被选中的日期,来创建一个时间（精确到天）
     * 数据存在于text中.
     * @param day
     * @return
     */
    protected BSCalendar getSelectedDay(String day) 
    {
        // The year comes from the value of the element with id "yearofdate", the month from
        // "monthofdate", and the day from the text of the element whose id is the selectedday
        // parameter.
        Element e = component.getPage().getElement();
        //得到年的元素.
        Element yearofdate = (Element) (ExtendElement.findElements(e, "id",
            "yearofdate").get(0));
        //从年的元素中得到年的元素值.
        String year = yearofdate.getAttribute("value");
        //得到月的元素.
        Element monthofdate = (Element) (ExtendElement.findElements(e, "id",
            "monthofdate").get(0));
        //从月的元素中得到月的元素值.
        String month = monthofdate.getAttribute("value");
        // The month is padded to two digits, for example "3" becomes "03", so the concatenated
        // string has a fixed yyyymmdd layout.
        int m = Integer.parseInt(month);
        if (m < 10) {
            month = "0" + month;
        }

        //得到天的元素.
        Element dayofdate = (Element) (ExtendElement.findElements(e, "id", day).
                                       get(0));

        Text text = (Text) (ExtendElement.findElementContext(dayofdate).get(0));
        day = text.getData();

        // The day text is padded the same way, for example "7" becomes "07".
        int d = Integer.parseInt(day);
        if (d < 10) {
            day = "0" + day;
        }

        // For example, year "2000", month "03" and day "07" give "20000307", which is passed to
        // BSCalendar.
        String cal = year + month + day;
        return new BSCalendar(cal);

    }

    private String getSQL(String name)
    {
    	String sql = null;
    	//从页面元素中读取
    	sql = component.getElement().getAttribute(name);
        // A page element without the attribute for this type fails with a RuntimeException that
        // names the expected attribute.
        if ( (sql == null) || (sql.equals(""))) 
        {
            throw new RuntimeException("缺少SQL语句标记，格式：" + name + "=\"sql\"");
        }
        
        //确定sql语句中的相关参数
        //开始日期与结束日期
        sql = sql.replaceAll("#startDate#", date+" 00:00");
        sql = sql.replaceAll("#endDate#", date+" 23:59");
        //标题
        sql = sql.replaceAll("#name#", Matcher.quoteReplacement(toSqlLiteralText(this.getTitle())));
        //输出日志信息
        System.out.println(sql);
        return sql;
    }


    /**
     * 将文本中的单引号转义，使其只能作为SQL字符串常量的内容
     * @param value
     * @return
     */
    private static String toSqlLiteralText(String value) {
        // Null becomes an empty string; otherwise each single quote is doubled, for example "it's"
        // becomes "it''s".
        if (value == null) {
            return "";
        }
        return value.replaceAll("'", "''");
    }

    /**
     * 根据实体类型名称(bespeak,engross),调用数据库来获取记录数据并将数据放回.
     * @param name
     * @return
     */
    private String[][] getInfo(String name) {
        try {

            // Any failure, including a missing SQL attribute, is rethrown as an unchecked
            // RuntimeException.
            String selectSQL = getSQL(name);
            return DBTools.executeQueryWithTableHead(selectSQL);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 根据指定的数组来创建一个表格的所有时间段并加以设置.
     * @param arr
     * @param state  对预约过的时间段设置的状态
     * @param ht   存放结果以hashtable的形式,因为其值以行号为键.
     */
    private void createAllTimesegmentsAndSet(String[][] arr, String state,
                                             Hashtable ht) {
        //分别操作engross和bespeak类型的信息表.
        //注意从第二行开始读取数据
        for (int i = 1; i < arr.length; i++) {
            // Row 0 is the header, so records start at index 1, and each record gets a fresh
            // segment list.
            LinkedList list = createTimeSegments();
            setTimesegments(list, arr, i, state, ht);
        }
    }

    /**
     * 根据信息表中的指定的行中的时间段数据来设置链表中的时间段;使用ht来存储行号与时间段链表之间的对应关系
     * @param list
     * @param infors
     * @param row  行号
     * @param state  使用or占用
     * @param ht   行号与时间段链表之间的对应关系
     */
    private void setTimesegments(LinkedList list, String[][] infors, int row,
                                 String state, Hashtable ht) {
        //得到开始时间和结束时间.
        String s = infors[row][1];
        // Column 1 holds the start time and column 2 the end time, both in "yyyy-mm-dd hh:mm"
        // layout as getBSCalendar expects.
        String e = infors[row][2];
        // An empty end time is replaced with the current time, so a record still in use runs up to
        // now.
        if (e == null || e.equals("")) {
            //如果为正在使用的话，则将结束时间设置为当前时间.
            e = BSCalendar.now().toString("yyyy-mm-dd hh:tt");
        }
        //创建日历时间对象,表示开始和结束时间.
        BSCalendar start = getBSCalendar(s);
        // Every segment of the row is classified against the same start and end.
        BSCalendar end = getBSCalendar(e);

        for (int i = 0; i < list.size(); i++) {
            TimeSegment ts = (TimeSegment) list.get(i);
            setTimesegment(ts, start, end, state);
        }
        // The key is the zero-based display row, for example array row 1 is stored under "0", to
        // match the indices the component passes.
        ht.put( (String.valueOf(row - 1)), list);

    }

    public String getTitle() 
    {
    	// Reads the entity attribute named by the "name" parameter; null or empty gives an empty
    	// string.
    	String title = (String) entity.getAttributes().get(name);
    	System.out.println("实体类型＝" + entity.getEntityType());
    	System.out.println("名称＝" + name + "，值＝" + title);
        if( title != null && !title.equals("")){
        	return title;
        } else{
        	return "";
    	}
    }

    /**
     *根据时间型字符串获取时间型
     * @param date 不能为空字符串,格式为: '1999-05-13 10:45'
     * @return 将字符串转换为日历时间.
     */
    private BSCalendar getBSCalendar(String date) {
        BSCalendar result = null;
        // Null or empty gives null. Otherwise the fields are cut at fixed positions (year 0-4,
        // month 5-7, day 8-10, hour 11-13, minute 14-16), so a shorter string throws
        // StringIndexOutOfBoundsException.
        if ( (date == null) || (date.equals(""))) {
        }
        else {
            //得到年的字符串.
            String year = date.substring(0, 4);
            //得到月的字符串.
            String month = date.substring(5, 7);
            //得到日的字符串.
            String day = date.substring(8, 10);
            //得到小时的字符串.
            String hour = date.substring(11, 13);
            //得到分钟的字符串.
            String minute = date.substring(14, 16);
            result = new BSCalendar(year + month + day);
            result.setHour(Integer.parseInt(hour));
            result.setMinute(Integer.parseInt(minute));
        }
        return result;
    }

    /**
     * 根据开始和结束时间设置时间段的状态和刻度
     * @param ts
     * @param start
     * @param end
     * @param state   使用状态(需要考虑未预约时间的状态)
     */
    private void setTimesegment(TimeSegment ts, BSCalendar start,
                                BSCalendar end, String state) {
        // The first matching case wins. For example, with 60-minute cells, start 9:15 and end
        // 11:30 on the segment's day, cell 9 gets 15 to 60, cell 11 gets 0 to 30, cell 10 is full
        // when isBetweenTwoCalendar accepts it, and every other cell is free.
        if (isSameDay(start, end, ts) && start.getHour() == end.getHour()
            && ts.isSameOfHour(start)) { //两个刻度点都为一个时间段内.

            ts.setState(state);
            ts.setStartScale(start.getMinute());
            ts.setendScale(end.getMinute());

        }
        else if (isSameDay(start, ts) && ts.isSameOfHour(start)) { //两个刻度点之间开始时间在一个时间段内.
            // The hour containing only the start is filled from the start minute to the end of the
            // cell.
            ts.setState(state);
            ts.setStartScale(start.getMinute());
            ts.setendScale(ts.getCellMinute());
        }
        else if (isSameDay(end, ts) && ts.isSameOfHour(end) && end.getMinute() > 0) { //两个刻度点之间结束时间在一个时间段内.
            // The minute > 0 test keeps an end exactly on the hour, such as 11:00, from marking
            // cell 11.
            ts.setState(state);
            ts.setStartScale(0);
            ts.setendScale(end.getMinute());
        }
        else if (ts.isBetweenTwoCalendar(start, end)) {
            // An hour strictly inside the interval is filled completely.
            ts.setState(state);
            ts.setStartScale(0);
            ts.setendScale(ts.getCellMinute());
        }
        else {
            // An hour the record does not touch is marked free over the whole cell, and the
            // component draws it white.
            ts.setState("free");
            ts.setStartScale(0);
            ts.setendScale(ts.getCellMinute());
        }
    }

    /**
     * 根据表格的类型和行号得到对应的单位名字
     * @param type  engross或者bespeak
     * @row  表格的行号
     * @return
     */
    public String getEntrepreneurOfRow(int row, String type) {
        String result = "";
        //表格的第一行是显示的表头,所以最终内容中的表头不能读取.因此行号从1开始.
        if (type.equalsIgnoreCase("bespeak")) {
            // The zero-based display row is shifted by one past the header, for example row 0
            // reads bespeak[1][0]; an unknown type gives an empty string.
            result = bespeak[row + 1][0];
        }
        else if (type.equalsIgnoreCase("engross")) {
            result = engross[row + 1][0];
        }
        return result;
    }

    /**
     * 对各种情况下需要显示的行数信息表到的最后封装
     * @param typeName
     * @return
     */
    public int getRowsForDisplaytype(String typeName) {
        // A missing result or one with only the header row gives 0 rows, otherwise the length
        // minus the header, for example 4 array rows give 3.
        if (isSpeak(typeName) && bespeak != null && bespeak.length > 1) {
            return bespeak.length - 1;
        }
        else if (isEngross(typeName) && engross != null && engross.length > 1) {
            return engross.length - 1;
        }
        else {
            return 0;
        }
    }

    /**
     * 判断名称是否为engross
     * @param name
     * @return
     */
    private boolean isEngross(String name) {
        if (name.equalsIgnoreCase("engross")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 判断名称是否为bespeak
     * @param name
     * @return
     */
    private boolean isSpeak(String name) {
        if (name.equalsIgnoreCase("bespeak")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 得到指定行的相关信息表
     * @param row
     * @param typeName
     * @return
     */
    public LinkedList getTimeSegments(String row, String typeName) {
        // Returns null for an unknown type or for a row key that was never stored.
        if (isSpeak(typeName)) {
            return (LinkedList) bespeakHt.get(row);
        }
        else if (isEngross(typeName)) {
            return (LinkedList) engrossHt.get(row);
        }
        else {
            return null;
        }
    }
}
