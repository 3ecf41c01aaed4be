/*
 * Thrown by TokenParser.getChar when the input stream has no more bytes.
 */
package com.syratra.syntax;

/**
 * 用来处理StreamEnd发生异常，即判断接受的数据是否为Stream的尾部的异常类
 *
 */
public class StreamEndException extends Exception {
	private static final long serialVersionUID = -6041405739656074125L;
}
