package com.telvalia.model.block;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 获取某一个时间段内的所有天数
 */

public class MonthDaysBlockModel implements HTMLTableModel {
	// 页面组件
	protected HTMLBasicComponent component = null;

	// 开始日期
	private BSCalendar startCalendar = BSCalendar.now();
	// 结束日期
	private BSCalendar endCalendar = BSCalendar.now();
	// 日期格式
	private String dateFormat = "";

	public MonthDaysBlockModel() {
	}

	/**
	 * 初始化模型，获取日期格式，有实体ID时从实体获取开始/结束时间
	 * 
	 * @param request
	 *            http请求对象
	 */
	public void init(HttpServletRequest request) throws Exception {
		// setComponent must be called before init, since the format comes from the component's
		// element.
		dateFormat = component.getElement().getAttribute("format");
		String id = request.getParameter("id");
		// Without an id both dates stay at the current time, so there are no columns until a
		// recreate.
		if (id != null && !id.equals("")) {
			// 从实体的parentStartDate/parentEndDate对应属性中获取时间
			setDateFormEntity(id);
		}
	}

	/**
	 * 获取时间格式
	 * 
	 * @return 页面组件format属性配置的时间格式
	 */
	private String getDateFormat() {
		return dateFormat;
	}

	/**
	 * 通过实体初始化开始时间与结束时间
	 * 
	 * @param id
	 *            对应实体的ID
	 */
	private void setDateFormEntity(String id) {
		Entity entity = (Entity) EntityManager.getInstance().getObject(id);
		String startAttrName = component.getElement().getAttribute("parentStartDate");
		String endAttrName = component.getElement().getAttribute("parentEndDate");
		String startDate = (String) entity.getAttributes().get(startAttrName);
		String endDate = (String) entity.getAttributes().get(endAttrName);
		String format = getDateFormat();
		setDateRewrite(startCalendar, startDate, format);
		setDateRewrite(endCalendar, endDate, format);
	}

	/**
	 * 以一种格式将时间设置到calendar上面
	 * 
	 * @param calendar
	 *            BSCalendar
	 * @param date
	 *            日期
	 * @param format
	 *            日期格式
	 */
	private void setDateRewrite(BSCalendar calendar, String date, String format) {
		int year = getYear(date, format);
		int month = getMonth(date, format);
		int day = getDay(date, format);
		calendar.setYear(year);
		calendar.setMonth(month);
		calendar.setDay(day);
	}

	/**
	 * 设置开始/结束时间
	 * 
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 */
	private void setDate(String startDate, String endDate) {
		String format = getDateFormat();
		setDateRewrite(startCalendar, startDate, format);
		setDateRewrite(endCalendar, endDate, format);
	}

	/**
	 * 获取format日期格式的年份
	 * 
	 * @param date
	 *            日期
	 * @param format
	 *            日期格式
	 * @return 年份
	 */
	private int getYear(String date, String format) {
		int index = format.indexOf("yyyy");
		// Positions come from the format: with "yyyy-mm-dd" the year is characters 0-3, the month
		// 5-6 and the day 8-9. The date must use the same layout; a pattern missing from the
		// format gives index -1 and substring throws.
		String result = date.substring(index, index + 4);
		return Integer.parseInt(result);
	}

	/**
	 * 获取format日期格式的月份
	 * 
	 * @param date
	 *            日期
	 * @param format
	 *            日期格式
	 * @return 月份
	 */
	private int getMonth(String date, String format) {
		// Months are located by lowercase "mm".
		int index = format.indexOf("mm");
		String result = date.substring(index, index + 2);
		return Integer.parseInt(result);
	}

	/**
	 * 获取format日期格式的天数
	 * 
	 * @param date
	 *            日期
	 * @param format
	 *            日期格式
	 * @return 天数
	 */
	private int getDay(String date, String format) {
		int index = format.indexOf("dd");
		String result = date.substring(index, index + 2);
		return Integer.parseInt(result);
	}

	/**
	 * 设置模型所在的组件，方便获取一些操作
	 * 
	 * @param component
	 *            组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * 返回表格的共有多少列 即开始到结束之间的天数
	 * 
	 * @return 整个表格的总列数
	 */
	public int getColumnCount() {
		// 开始与结束为同一天时不显示列
		String startDate = startCalendar.toString(getDateFormat());
		String endDate = endCalendar.toString(getDateFormat());
		// The check compares formatted strings, so two dates that format alike also give 0
		// columns.
		if (startDate.equals(endDate)) {
			return 0;
		}
		// Both ends count; a start and end 3 days apart give 4 columns.
		return endCalendar.getDayDispersion(startCalendar) + 1;
	}

	/**
	 * 返回哪一列显示什么名称，主要用于生成表头
	 * 
	 * @param col
	 *            列索引
	 * @return 该列对应的列名称
	 */
	public String getColumnName(int col) {
		// Column n is the start date plus n days, in the configured format.
		BSCalendar c = startCalendar.getCalendarAfterDay(col);
		return c.toString(getDateFormat());
	}

	public String getType(int col) {
		return null;
	}

	/**
	 * 返回表格的共有多少行
	 * 
	 * @return 整个表格的总行数
	 */
	public int getRowCount() {
		return 0;
	}

	/**
	 * 对整个块区域的条件进行修饰
	 * 
	 * @param condition
	 *            页面组件上面对应的条件
	 */
	public void setCondition(String condition) {
	}

	/**
	 * 该统计项显示的内容
	 * 
	 * @param td
	 *            对应的统计项Element
	 * @param doc
	 *            主Document
	 * @param row
	 *            行数
	 * @param col
	 *            列数
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
	}

	/**
	 * 更新页面元素
	 * 
	 * @param c
	 *            页面组件
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	/**
	 * 重新生成时从请求中获取开始/结束时间
	 * @param request 传递的参数及其它信息
	 * @param response 返回的相关信息
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String action = request.getParameter("action");
		if (action != null && action.equals("recreate")) {
			// On recreate, both parameters must follow the configured format.
			String startDate = request.getParameter("statmonth");
			String endDate = request.getParameter("endmonth");
			setDate(startDate, endDate);
		}
	}
}
