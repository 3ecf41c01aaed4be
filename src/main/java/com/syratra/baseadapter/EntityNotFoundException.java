/*
 * Unchecked exception, with no message or fields, signalling that an entity was not found.
 */
package com.syratra.baseadapter;

/**
 * 当找不到某个实体时，抛出的异常
 */
public class EntityNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
