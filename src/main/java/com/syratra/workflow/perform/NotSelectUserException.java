/*
 * An unchecked exception that declares no message, fields or constructors.
 */
package com.syratra.workflow.perform;

public class NotSelectUserException  extends RuntimeException{

	private static final long serialVersionUID = 1L;

}
