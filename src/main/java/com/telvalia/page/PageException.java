/*
 * An unchecked exception for page errors that carries only a message.
 */
package com.telvalia.page;

/**
 * 页面异常
 * 
 */
public class PageException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PageException(String msg) {
		super(msg);
	}
}
