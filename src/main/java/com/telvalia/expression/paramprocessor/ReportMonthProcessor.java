/*
 * Returns the month after the latest month stored in a table column, formatted with the configured
 * pattern. The column name comes from the element and the table name from the component's element.
 * An empty table yields the previous month. If the next month would be the current month, a
 * PageException is thrown with the element's error text or a default message.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.page.PageException;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * 提供 util = ${report_month(yyyyMM)}, 这里的格式可以改
 *
 */
public class ReportMonthProcessor implements ParameterProcessor {
	public String process(Param param, Map attribures,
			HTMLBasicComponent htmlComponent, Element element)throws NoFitValueException {
		try {
			Map maps = param.getParams();
			String format = (String) maps.get("format");
			String columnName = element.getAttribute("name");
			String tableName = htmlComponent.getElement().getAttribute(
					"tablename");
			String reportSql = "select max(" + columnName + ") from "
					+ tableName;
			String[][] values;
			values = DBTools.executeQueryWithTableHead(reportSql);
			BSCalendar cal = BSCalendar.nowMonth();
			// Row 0 holds the headers; an empty value in the first data row means the table has no
			// months yet.
			if (values[1][0].equals(""))
				return (cal.getCalendarAfterMonth(-1)).toString(format);
			// The stored value is a year and month; appending "01" makes a full day before one
			// month is added.
			BSCalendar maxcalendar = new BSCalendar(values[1][0] + "01");
			maxcalendar = maxcalendar.getCalendarAfterMonth(1);
			if (maxcalendar.getMonthDispersion(cal) == 0) {
				throw new PageException(getErrorMsg(element));
			}
			return maxcalendar.toString(format);
		} catch(PageException e){
			throw e;
		}catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	private String getErrorMsg(Element element) {
		// A non-empty error attribute on the element overrides the default message.
		String msg = element.getAttribute("error");
		if (msg != null && !msg.equals(""))
			return msg;
		msg = "上月数据已经产生";
		return msg;
	}
}
