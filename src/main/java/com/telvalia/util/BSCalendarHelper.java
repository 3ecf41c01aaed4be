/*
 * Turns "yyyymm" strings into BSCalendar values fixed to the first of the month. It measures
 * month, year and day differences between two such strings through BSCalendar's dispersion
 * methods.
 */
package com.telvalia.util;

import com.syratra.tools.BSCalendar;

/**
 * 关于BSCalendar的一些方法
 * 
 *
 */
public class BSCalendarHelper {
	
	/**
	 * 根据"年月"字符串创建一个BSCalendar
	 * 该BSCalendar的天一定为1号
	 * @param date
	 * @return
	 */
	public static BSCalendar newBSCalendar(String date){
		BSCalendar c = BSCalendar.now();
		
		// Characters 0–3 are parsed as the year and 4–5 as the month, and anything after is
		// ignored. Shorter input throws StringIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		c.setYear(Integer.parseInt(year));
		c.setDay(1);
		
		c.setMonth(Integer.parseInt(month));
		
		return c;
	}
	
	/**
	 * 获得两个年月相差的月数量
	 * @param lateMonth
	 * @param beforeMonth
	 * @return
	 */
	public static int getDispersionOfMonths(String lateMonth,String beforeMonth){
		
		BSCalendar lateM=newBSCalendar(lateMonth);
		BSCalendar beforeM=newBSCalendar(beforeMonth);
		
		return lateM.getMonthDispersion(beforeM);
	}
	
	/**
	 * 获得相差的年份，只考虑了两个月份
	 * @param late
	 * @param before
	 * @return
	 */
	public static int getDispersionOfYears(String late,String before){
		BSCalendar lateM=newBSCalendar(late);
		BSCalendar beforeM=newBSCalendar(before);
		return lateM.getYearDispersion(beforeM);
	}

	/**
	 * 获得两个年月（均取1号）之间相差的天数
	 * @param last
	 * @param before
	 * @return
	 */
	public static int getDispersionOfDays(String last, String before) {
		BSCalendar lateM=newBSCalendar(last);
		BSCalendar beforeM=newBSCalendar(before);
		return lateM.getDayDispersion(beforeM);
	}
}
