/*
 * Wraps one java.util.Calendar with parsing, field access, date arithmetic, differences and
 * formatting. Instances come from the string constructors, from now() with a configured hour
 * offset, or as clones from the getCalendarAfter methods, which leave the source untouched while
 * the set methods change it in place. Months are 1-based outside and 0-based inside the Calendar.
 * toString() gives yyyyMMdd, which some methods parse back, dropping the time of day.
 */
package com.syratra.tools;

import com.syratra.PropertiesService;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 根据BS的配置获取一系列的时间函数包括闰年 月份的天数 现在的时间 增加的天数
 */
public class BSCalendar {

	/**
	 * All state lives here; the set methods change it in place.
	 */
	private Calendar calendar = null;

	/**
	 * Takes yyyyMMdd or yyyyMM, with dashes allowed. "2005-08" gives year 2005 and Calendar month
	 * 7 (August); substring(6, 8) throws, and the empty catch keeps day 1. The result is at
	 * midnight, without the hour offset.
	 */
	public BSCalendar(String s_date) {
		s_date = s_date.replaceAll("-", "");
		int year = Integer.parseInt(s_date.substring(0, 4));
		int month = Integer.parseInt(s_date.substring(4, 6)) - 1;
		int day = 1;// 防止yyyyMM输入的问题

		try {
			day = Integer.parseInt(s_date.substring(6, 8));
		} catch (Exception e) {
		}

		calendar = new GregorianCalendar(year, month, day);
	}

	/**
	 * Strips dashes, spaces, colons and dots, so "2005-08-05 12:30:00" and "yyyy-mm-dd hh:tt:ss"
	 * become bare runs; the dot is escaped because replaceAll takes a regular expression.
	 */
	private String clear(String s) {
		String result = s;
		if (result.indexOf("-") != -1) {
			result = result.replaceAll("-", "");
		}
		if (result.indexOf(" ") != -1) {
			result = result.replaceAll(" ", "");
		}
		if (result.indexOf(":") != -1) {
			result = result.replaceAll(":", "");
		}
		if (result.indexOf(".") != -1) {
			result = result.replaceAll("\\.", "");
		}
		return result;
	}

	/**
	 * Only the cleaned, lower-case formats yyyymmdd and yyyymmddhhttss are handled; any other
	 * format leaves calendar null, so later calls throw NullPointerException.
	 */
	public BSCalendar(String date, String format) {
		format = clear(format);
		date=clear(date);
		if (format.equals("yyyymmdd")) {
			// Short dates are padded with '0' so the fixed substrings exist, e.g. "200508" becomes
			// "200508000".
			if (date.length() < 8) {
				for (int i = date.length(); i < 9; i++) {
					date +="0";
				}
			}

			int year = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6)) - 1;
			int day = Integer.parseInt(date.substring(6, 8));
			calendar = new GregorianCalendar(year, month, day);
		} else if (format.equals("yyyymmddhhttss")) {
			int year = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6)) - 1;
			int day = Integer.parseInt(date.substring(6, 8));
			int hour = Integer.parseInt(date.substring(8, 10));
			int minute = Integer.parseInt(date.substring(10, 12));
			int second = Integer.parseInt(date.substring(12, 14));
			calendar = new GregorianCalendar(year, month, day, hour, minute,
					second);
		}
	}

	/**
	 * The private no-arg constructor avoids applying the hour offset again, and the cloned
	 * Calendar keeps later changes to the copy away from this object.
	 */
	public Object clone() {
		BSCalendar result = new BSCalendar();
		result.calendar = (Calendar) calendar.clone();
		return result;
	}

	private BSCalendar() {
	}

	/**
	 * 获取当前的时间
	 */
	public static BSCalendar now() {
		return new BSCalendar(GregorianCalendar.getInstance());
	}

	/**
	 * 获取当月的BSCalendar
	 */ 
	public static BSCalendar nowMonth() {
		// Keeps the yyyyMM prefix of today's text, so the result is the 1st of this month at
		// midnight.
		String nowmonth = new BSCalendar(GregorianCalendar.getInstance())
		.toString().substring(0, 6);
		return new BSCalendar(nowmonth);
	}

	/**
	 * 获取BSCalendar的起始时间
	 */
	public static BSCalendar startDayOfMonth() {
		// 这样表示从26号至下月25号
		String str = PropertiesService.getProperty("Month", "startDay", "26");
		int day = Integer.parseInt(str);
		BSCalendar c = BSCalendar.now();
		// The period starts in the previous month: on 2005-08-10 with the default 26 this gives
		// 2005-07-10, then 2005-07-26, keeping now()'s time of day.
		c = c.getCalendarAfterMonth(-1);
		c.setDay(day);
		return c;
	}

	/**
	 * 获取BSCalendar的终止时间
	 */
	public static BSCalendar endDayOfMonth() {
		// 这样表示从26号至下月25号
		BSCalendar c = BSCalendar.startDayOfMonth();
		// From 2005-07-26 this gives 2005-08-26 and then 2005-08-25.
		c = c.getCalendarAfterMonth(1);
		c = c.getCalendarAfterDay(-1);
		return c;
	}

	/**
	 * Adds the date/hour setting (default 0) to the passed Calendar itself.
	 */
	private BSCalendar(Calendar calendar) {
		this.calendar = calendar;
		String v = PropertiesService.getProperty("date", "hour", "0");
		int i = Integer.parseInt(v);
		this.calendar.add(Calendar.HOUR_OF_DAY, i);
	}

	/**
	 * 获取当前的年份
	 */ 
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 设置年份
	 */
	public void setYear(int year) {
		// The three-field set keeps the time of day; the lenient Calendar rolls invalid dates, so
		// setting year 2005 on February 29 gives March 1.
		calendar.set(year, this.getMonth() - 1, this.getDay());
	}
	
	/**
	 * 设置月份
	 */
	public void setMonth(int month) {
		calendar.set(this.getYear(), month - 1, this.getDay());
	}
	
	/**
	 * 设置天
	 */ 
	public void setDay(int day) {
		calendar.set(this.getYear(), this.getMonth() - 1, day);
	}

	/**
	 * 获取天
	 */ 
	public int getDay() {
		return calendar.get(Calendar.DATE);
	}

	/**
	 * 获取小时
	 */ 
	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 设置小时
	 */
	public void setHour(int hour) {
		calendar.set(this.getYear(), this.getMonth() - 1, this.getDay(), hour,
				this.getMinute());
	}

	/**
	 * 获取分钟
	 */ 
	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * 获取秒
	 */ 
	public int getSceond() {
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * 设置分钟
	 */
	public void setMinute(int minute) {
		calendar.set(this.getYear(), this.getMonth() - 1, this.getDay(), this
				.getHour(), minute);
	}

	/**
	 * 获取天的星期
	 */
	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 获取月份
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 计算两个月份之间的月份数从一月份到十二月份算起
	 */
	public int getMonthDispersion(BSCalendar other) {
		// 2006-02 against 2005-11 gives 24074 - 24071 = 3; days are ignored, and the result is
		// negative when other is later.
		int month1 = getYear() * 12 + getMonth();
		int month2 = other.getYear() * 12 + other.getMonth();
		return month1 - month2;
	}

	/**
	 * 计算两个年份之间的间隔数
	 */
	public int getYearDispersion(BSCalendar other) {
		return getYear() - other.getYear();
	}

	/**
	 * 计算两个时间之间的间隔天数
	 */
	public int getDayDispersion(BSCalendar other) {
		long time1 = getTime();
		// Counts whole days since the epoch in UTC, so the result depends on where both instants
		// fall against UTC midnight, not local midnight.
		int day1 = (int) (time1 / (24 * 60 * 60 * 1000));
		long time2 = other.getTime();
		int day2 = (int) (time2 / (24 * 60 * 60 * 1000));
		return day1 - day2;
	}

	public long getTime() {
		return calendar.getTimeInMillis();
	}

	public BSCalendar getCalendarAfterDay(int day) {
		// Changes only the clone; add carries over, e.g. 2005-08-30 plus 3 days is 2005-09-02.
		BSCalendar result = (BSCalendar) clone();
		result.calendar.add(Calendar.DATE, day);
		return result;
	}

	public BSCalendar getCalendarAfterMonth(int month) {
		BSCalendar result = (BSCalendar) clone();
		result.calendar.add(Calendar.MONTH, month);
		return result;
	}

	public BSCalendar getCalendarAfterYear(int year) {
		BSCalendar result = (BSCalendar) clone();
		result.calendar.add(Calendar.YEAR, year);
		return result;
	}

	public String toString() {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		// Adding 100 and dropping the first digit pads to two digits: 8 gives "108", then "08".
		String strMonth = Integer.toString(100 + month);
		String strDay = Integer.toString(100 + day);
		return Integer.toString(year) + strMonth.substring(1)
				+ strDay.substring(1);
	}

	/**
	 * 按照特定的格式输出表示时间的字符串format可以是: yyyy年MM月dd日 yyyy年M月d日 MM
	 * 表示两位月份 M表示一位或者两位月份,d表示一位或者两位天 例如格式化2005年8月5日可以是 2005年08月05日
	 * 2005年8月5日
	 */
	public String toString(String format) {
		String result = null;
		// Upper-casing makes the tokens case-insensitive. Replacement runs year, month, day, hour,
		// minute, second, weekday, and each single-letter step replaces every remaining M, D, H, T
		// or S, even in literal text.
		format = format.toUpperCase();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int hour = this.getHour();
		int minute = this.getMinute();
		int second = this.getSceond();
		format = getYearInFormat(format, year);
		format = getMonthInFormat(format, month);
		format = getDayInFormat(format, day);
		format = getHourInFormat(format, hour);
		format = getMinuteInFormat(format, minute);
		format = getSecondInFormat(format,second);
		// Weekday names go in last, so letters in them, such as the M of Monday, stay as they are.
		result = getWeekDayInFormat(format, weekday);
		return result;
	}
	/**
	 * 获取中文表示的星期 
	 */
	public String getChinaDayOfWeek(int myweekday) {
		// Expects 0 (Sunday) to 6 (Saturday), as toString(format) passes; any other value gives
		// null.
		String weekday = null;
		if (myweekday == 0) {
			weekday = " 星期日 ";
		} else if (myweekday == 1) {
			weekday = " 星期一 ";
		} else if (myweekday == 2) {
			weekday = " 星期二 ";
		} else if (myweekday == 3) {
			weekday = " 星期三 ";
		} else if (myweekday == 4) {
			weekday = " 星期四 ";
		} else if (myweekday == 5) {
			weekday = " 星期五 ";
		} else if (myweekday == 6) {
			weekday = " 星期六 ";
		}
		return weekday;
	}
	/**
	 * 获取中文表示的星期
	 */ 
	public String getChinaNumberOfWeek(int myweekday) {
		String weekday = null;
		if (myweekday == 0) {
			weekday = " 日 ";
		} else if (myweekday == 1) {
			weekday = "一";
		} else if (myweekday == 2) {
			weekday = "二";
		} else if (myweekday == 3) {
			weekday = "三";
		} else if (myweekday == 4) {
			weekday = "四";
		} else if (myweekday == 5) {
			weekday = "五";
		} else if (myweekday == 6) {
			weekday = "六";
		}
		return weekday;
	}
	/**
	 * 获取英文表示的星期
	 */
	public String getEnglishDayOfWeek(int myweekday) {
		String weekday = null;
		if (myweekday == 0) {
			weekday = " Sunday ";
		} else if (myweekday == 1) {
			weekday = " Monday ";
		} else if (myweekday == 2) {
			weekday = " Tuesday ";
		} else if (myweekday == 3) {
			weekday = " Wednesday ";
		} else if (myweekday == 4) {
			weekday = " Thursday ";
		} else if (myweekday == 5) {
			weekday = " Friday ";
		} else if (myweekday == 6) {
			weekday = " Saturday ";
		}
		return weekday;
	}
	/**
	 * 设置format格式的时间字符串中的年份
	 */
	private String getYearInFormat(String format, int year) {
		String result = null;
		String longyear = Integer.toString(year);
		// YYYY goes before YY so a four-digit token is kept: 2005 gives 2005 for YYYY and 05 for
		// YY.
		format = format.replaceAll("YYYY", longyear);
		String shortyear = longyear.substring(2);
		result = format.replaceAll("YY", shortyear);
		return result;
	}
	
	/**
	 * 设置format格式的时间字符串中的月份
	 */ 
	private String getMonthInFormat(String format, int month) {
		String result = null;
		String longMonth = Integer.toString(100 + month);
		longMonth = longMonth.substring(1);
		// MM goes first: for month 8, MM becomes 08 and a lone M becomes 8.
		format = format.replaceAll("MM", longMonth);
		result = format.replaceAll("M", Integer.toString(month));
		return result;
	}
	/**
	 * 设置format格式的时间字符串中的天数
	 */ 
	private String getDayInFormat(String format, int day) {
		String result = null;
		String longday = Integer.toString(100 + day);
		longday = longday.substring(1);
		format = format.replaceAll("DD", longday);
		result = format.replaceAll("D", Integer.toString(day));
		return result;
	}
	
	
	/**
	 * 设置format格式的时间字符串中的星期
	 */ 
	private String getWeekDayInFormat(String format, int weekday) {
		String result = null;
		format = format.replaceAll("CW", getChinaDayOfWeek(weekday));
		result = format.replaceAll("EW", getEnglishDayOfWeek(weekday));
		return result;
	}
	
	/**
	 * 设置format格式的时间字符串中的小时
	 */ 
	private String getHourInFormat(String format, int hour) {
		String result = null;
		String longHour = Integer.toString(100 + hour);
		longHour = longHour.substring(1);
		format = format.replaceAll("HH", longHour);
		result = format.replaceAll("H", Integer.toString(hour));
		return result;
	}
	
	/**
	 * 设置format格式的时间字符串中的分钟
	 */ 
	private String getMinuteInFormat(String format, int minute) {
		String result = null;
		String longMinute = Integer.toString(100 + minute);
		longMinute = longMinute.substring(1);
		// T stands for minutes because M is taken by the month.
		format = format.replaceAll("TT", longMinute);
		result = format.replaceAll("T", Integer.toString(minute));
		return result;
	}
	
	/**
	 * 设置format格式的时间字符串中的秒
	 */ 
	private String getSecondInFormat(String format, int second){
		String result="";
		String longSecond = Integer.toString(100 + second);
		longSecond = longSecond.substring(1);
		format = format.replaceAll("SS", longSecond);
		result = format.replaceAll("S", Integer.toString(second));
		return result;
	}
	
	/**
	 * 获取当前周是第几周
	 */ 
	public int getWeekOfYear() {
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * 计算两个时间之间相差的秒数
	 */
	public static long getDisparityForSeconds(BSCalendar bs1, BSCalendar bs2) {
		long result = 0;
		long one = bs1.getTime();
		long other = bs2.getTime();
		if (one != other) {
			// Positive when bs2 is later; division truncates, so a 1,999 ms gap gives 1.
			result = (other - one) / 1000;
		} else {
			result = 0;
		}
		return result;
	}
	
	/**
	 * 获取月初的BSCalendar
	 */ 
	public BSCalendar getFirstDayOfMonth() {
		int day = getDay();
		// From the 17th, steps back 16 days to the 1st, keeping the time of day.
		return getCalendarAfterDay(-(day-1));
	}

	/**
	 * 获取月末的BSCalendar
	 */
	public BSCalendar getEndDayOfMonth() {
		int day = getDay();
		// 17 August in a 31-day month moves 14 days to the 31st.
		return getCalendarAfterDay(getDaysOfMonth()-day);
	}
/**
 * 以first为一周的起始天时获取当天在周中的序号
 */ 
	public int getDayOfWeek(int first){
		// day runs from 1 (Sunday) to 7 (Saturday). When day is after first the result is day -
		// first, otherwise it wraps by 7, so with first = 1 Monday gives 1 and Sunday gives 7.
		int day=calendar.get(Calendar.DAY_OF_WEEK);
		if(day>first){
			return day-first;
		}else{
			return 7-(first-day);
		}
	}
	
	/**
	 * 获取月份第一周中月初之前的空白天数
	 */ 
	public int getNullDaysOfFirstWeek(){
		// A month starting on Monday has 0 leading blanks; one starting on Sunday has 6.
		int dayOfWeek = this.getFirstDayOfMonth().getDayOfWeek(1);
		return dayOfWeek-1;
	}
	
	/**
	 * 获取月份有多少天
	 */ 
	public int getDaysOfMonth(){
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	public BSCalendar getFirstDayOfWeek(){
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		// Steps back to this week's Sunday (DAY_OF_WEEK 1) and reparses the yyyyMMdd text, so the
		// result is at midnight.
		return new BSCalendar(this.getCalendarAfterDay(1-day_of_week).toString());
	}
	
	public BSCalendar getFirstDayOfAfterWeek(int weeks){
		// Starts from BSCalendar.now(), not from this object's date, and moves weeks × 7 days.
		BSCalendar now = BSCalendar.now().getCalendarAfterDay(weeks*7);
		return now.getFirstDayOfWeek();
	}
	
	public static String transform(String str){
		// "2005-08-05 12:30" becomes "2005-08-05", then "20050805"; an input shorter than ten
		// characters makes substring throw.
		str=str.substring(0,10);

		str=str.replaceAll("-","");
		return str;	
			
	}
	
	/**
	 * 0表示周日为一周的第一天,1表示周一为一周的第一天
	 */
	public void setFirstDayOfWeek(int i){
		// Affects what getWeekOfYear returns; values other than 0 and 1 change nothing.
		if (i==0){
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		}else if (i==1){
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
		}
	}
	
}
