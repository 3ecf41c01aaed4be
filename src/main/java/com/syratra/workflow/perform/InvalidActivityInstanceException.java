/*
 * Unchecked exception that carries only a caller-supplied message.
 */
package com.syratra.workflow.perform;

public class InvalidActivityInstanceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidActivityInstanceException(String msg) {
		super(msg);
	}
}
