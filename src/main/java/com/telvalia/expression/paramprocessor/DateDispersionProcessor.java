/*
 * Computes the difference between two dates read from the attributes under configured names. The
 * unit is days, months or years, chosen by distype, and the result is returned as a decimal
 * string.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.util.BSCalendarHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.util.Map;

import org.apache.log4j.Logger;

/**
	求两个指定的时间的相差
 */
public class DateDispersionProcessor implements ParamProcessor {
	private static final Logger log = Logger.getLogger(DateDispersionProcessor.class);
	public String process(Param param, Map attributes, User loginUser,
			HTMLBasicComponent component) throws NoFitValueException {
		int result=0;
		Map map=param.getParams();
		String type=(String)map.get("distype");
		String firstname=(String)map.get("firstdate");   // 第一个日期
		String secondname=(String)map.get("seconddate"); //第二个日期
		String firstDate=(String)attributes.get(firstname);
		String secondDate=(String)attributes.get(secondname);
		if(type.equals("day")){  // 返回第一和第二相差的天数
			result=BSCalendarHelper.getDispersionOfDays(firstDate, secondDate);			
		}else if(type.equals("month")){ // 返回第一和第二相差的月数
			result=BSCalendarHelper.getDispersionOfMonths(firstDate, secondDate);
		}else if(type.equals("year")){  //返回第一和第二相差的年数
			result=BSCalendarHelper.getDispersionOfYears(firstDate, secondDate);
		}else if(type.equals("days")){ // 用BSCalendar计算第一和第二相差的天数
			BSCalendar c1=new BSCalendar(firstDate);
			BSCalendar c2=new BSCalendar(secondDate);
			result=c1.getDayDispersion(c2);
		}else{
			// Any other distype raises NoFitValueException instead of returning zero.
			throw new NoFitValueException(param);
		}
		// The int is turned into a string by concatenation, so 3 becomes "3".
		return ""+result;
	}
}
