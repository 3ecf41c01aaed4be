/*
 * Converts a yyyyMM value, or yyyyMMdd, back to months since January 2000.
 */
package com.telvalia.expression.unit;

public class YearMonthToMonths implements UnitProcessor {

	public double process(double number) {
		// An eight-digit value such as 20020715 loses its last two digits: 200207.15, then
		// truncated.
		if(number>999999){
			number/=100;
		}
		int year=(int) number/100;
		int month=(int) number%100;
		// 200207 gives year 2002 and month 7, so (2002-2000)*12+7-1 = 30.
		return (year-2000)*12+month-1;
	}

}
