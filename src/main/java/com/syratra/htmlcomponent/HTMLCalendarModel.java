package com.syratra.htmlcomponent;

import java.util.GregorianCalendar;

/**
 * 日历模型，标注预约时间的日期
 */
public interface HTMLCalendarModel extends HTMLBasicModel{

	/**
	 * 判断当前日期是否有预约
	 * @param date 传入日期
	 * @return 传入日期有否有预约,如果有预约则返回true,无预约则返回false
	 */
	public boolean isAppoint(GregorianCalendar date);
}
