/*
 * Unchecked exception that carries the unmatched parameter, whose string form is appended to the
 * message text.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;

/**
 * 参数处理器找不到与参数相符的值时抛出，如属性集合中没有指定的属性。
 * 不受检查，所以声明了它的处理方法在不声明它的地方也可以调用；
 * 数值表达式把它当作0处理，字符串表达式把它当作无值处理。
 */
public class NoFitValueException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NoFitValueException(Param param) {
		super("参数没有相符的值：" + param);
	}
}
