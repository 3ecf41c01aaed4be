package com.syratra.authentication;

/**
 * <p>
 * Title: AuthenticationException
 * </p>
 * <p>
 * Description:异常抛出
 * </p>
 */
public class AuthenticationException extends Exception {
	/**
	 * Carries no message or cause; callers only learn that authentication failed.
	 */
	private static final long serialVersionUID = 1L;
}
