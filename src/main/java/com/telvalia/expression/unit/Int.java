/*
 * Truncates the number toward zero, so 3.9 gives 3 and -3.9 gives -3.
 */
package com.telvalia.expression.unit;

public class Int implements UnitProcessor {

	public double process(double number) {
		return (int)number;
	}

}
