/*
 * Unchecked exception thrown when a template element has no non-empty entity type.
 */
package com.syratra.baseadapter;

public class TemplateMissedEntityTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TemplateMissedEntityTypeException(String message) {
		super(message);
	}

}
