/*
 * An unchecked exception that carries only a message about bad data.
 */
package com.telvalia.component;

public class InvalidDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidDataException(String msg) {
		super(msg);
	}

}
