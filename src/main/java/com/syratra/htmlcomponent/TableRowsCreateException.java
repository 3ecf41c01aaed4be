/*
 * Checked exception that carries no message or cause of its own.
 */
package com.syratra.htmlcomponent;

/**
 * 异常：无法计算每页行数
 */
public class TableRowsCreateException extends Exception {
	private static final long serialVersionUID = 1L;
}
