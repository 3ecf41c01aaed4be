/*
 * Clamps negative input, and NaN, to zero; other values pass through unchanged.
 */
package com.telvalia.expression.unit;

/**
 * 负数置0
 *
 */
public class NegtiveToZero implements UnitProcessor {

	public double process(double number) {
		if(number>=0)
		{
			return number;
		}
		else
		{
			return 0;
		}
	}

}
