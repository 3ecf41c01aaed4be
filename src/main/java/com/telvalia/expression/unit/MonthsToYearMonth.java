/*
 * Converts a month count to a yyyyMM value counted from 2000; 30 months gives 200207.
 */
package com.telvalia.expression.unit;

public class MonthsToYearMonth implements UnitProcessor {

	public double process(double number) {
		
		// Both parts come from the truncated value, so 30.9 months behaves like 30.
		int year=((int)number)/12;
		int month=((int)number)%12;
		return (year+2000)*100+month+1;
	}

}
