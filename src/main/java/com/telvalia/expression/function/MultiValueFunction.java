/*
 * Base class for functions that turn a parameter list into a collection of values. The factory's
 * two-argument invoke reaches it.
 */
package com.telvalia.expression.function;

import java.util.Collection;
import java.util.List;

/**
 	多个属性值---》多个属性值，函数
 */
public abstract class MultiValueFunction implements StringFunction {
	public abstract Collection invoke(List params);

	// 参数是一个属性的值
	public String invoke(String value, List params) {
		return null;
	}

}
