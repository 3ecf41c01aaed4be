package com.syratra.oa;

import com.syratra.tools.BSCalendar;

/**
 * 时间段用于统计某个时间段内的时间分布
 * 
 */
public class TimeSegment {
	//这里将其变成一个BSCalendar的依附体
	private BSCalendar calendar = null;
	//保存此时间段所对应的状态
	private String state = "";
	//此时间段所对应的单位时间长度,例假设为60,则单位时间为60分钟,或者为30,则单位时间表明为30分钟
	private double longMinute = 0;
	//开始时刻所对应在单位时刻的比例
	private String startScale = "";
	//结束时刻之后单位时刻所余的比例
	private String endScale = "";

	/**
	 * 初始化时间段
	 * @param date 年月日
	 * @param startHour 开始时间段的小时
	 * @param longMinute 单位时间长度(分钟)
	 */
	public TimeSegment(String date, int startHour, double longMinute) {
		setBSCalendar(date, startHour);//初始化内部对象BSCalendar
		this.longMinute = longMinute;
	}

	/**
	 * 初始化内部对象BSCalendar
	 * @param date 年月日.
	 * @param hour 小时
	 */
	private void setBSCalendar(String date, int hour) {
		calendar = new BSCalendar(date);
		//设置年月日
		int year = Integer.parseInt(date.substring(0, 4));
		// date must have year at 0-4, month at 5-7 and day at 8-10, as in yyyy-mm-dd. Shorter
		// strings throw.
		int month = Integer.parseInt(date.substring(5, 7));
		int day = Integer.parseInt(date.substring(8, 10));
		calendar.setYear(year);
		calendar.setMonth(month);
		calendar.setDay(day);
		//设置小时
		calendar.setHour(hour);
	}

	/**
	 * 设置当前时间段所对应的状态
	 * @param state 所对应的状态
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 获取当前时间段所对应的状态
	 * @return 状态
	 */
	public String getState() {
		return state;
	}

	/**
	 * 根据参数设置开始的比例
	 * @param startMinute
	 */
	public void setStartScale(double startMinute) {
		if(startMinute == 0){
			startScale = "0";
		}else{
			//把分钟变成一个百分数
			startScale = String.valueOf(startMinute / this.longMinute * 100).substring(0, 2);
			if (startScale.indexOf(".") != -1) {
				startScale = startScale.substring(0, startScale.indexOf("."));//截去后面多余的小数点
			}
		}
	}

	/**
	 * 获取开始的比例，这仅仅从变量里面获取而以
	 * @return 开始时间所占整个单位的百分比
	 */
	public String getStartScale() {
		return startScale;
	}

	/**
	 * 设置结束时刻之后所余的比例
	 * @param endMinute
	 */
	public void setendScale(double endMinute) {
		endScale = String.valueOf(Math.round((this.longMinute - endMinute) / this.longMinute * 100));
	}

	/**
	 * 获取结束时刻之后所余的百分比
	 * @return
	 */
	public String getEndScale() {
		return endScale;
	}

	/**
	 * 判断此小时是否处于两个小时时间段的范围内，即不包括此两个时间点
	 * @param start 开始的小时
	 * @param end 结束的小时
	 * @return
	 */
	public boolean isBetweenTwoCalendar(BSCalendar start, BSCalendar end) {
		long stH = start.getTime();//获取开始的时间的毫秒数
		long endH = end.getTime();//获取结束的时间的毫秒数
		long thisH = this.calendar.getTime();//获取此小时所对应的毫秒数
		// Strict comparisons, so a segment on either boundary is not between them.
		if(stH < thisH && thisH < endH){
			return true;
		}
		return false;
	}

	public String getMiddleScale() {
		int startTime = 0;
		int endTime = 0;
		int middle = 0;
		String start = getStartScale();// 开始比例
		String end = getEndScale();// 结束之后所余的比例
		startTime = Integer.parseInt(start);
		endTime = Integer.parseInt(end);
		middle = 100 - startTime - endTime;//中间所占的大小,其中100为单位时间所表示的数
		return String.valueOf(middle);
	}

	/**
	 * 判断两个时间的小时是否相同
	 * @param bs 进行判断的日期
	 * @return
	 */
	public boolean isSameOfHour(BSCalendar bs){
		int bHour = bs.getHour();//对方的小时的值
		int thisHour = calendar.getHour();//自己的小时值
		if (bHour == thisHour) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return 单位时间长度
	 */
	public double getCellMinute() {
		return this.longMinute;
	}

	/**
	 * @return 一个BSCalendar
	 */
	public BSCalendar getBSCalendar() {
		return this.calendar;
	}

	/**
	 * 将一个单位时间转化成String类型并将其小数点去掉
	 * @return
	 */
	private String getStringCellNoPoint(){
		String cell = String.valueOf(getCellMinute());
		// getCellMinute is a double, so its text always has a "." to cut at. For example, 60.0
		// becomes "60".
		cell = cell.substring(0, cell.indexOf("."));
		return cell;
	}
}
