/*
 * Checked exception with no message, built only through its no-argument constructor.
 */
package com.syratra.baseadapter;

public class NullConditionException extends Exception {
	private static final long serialVersionUID = -8775867176373495083L;

	public NullConditionException()
	{
		super();
	}
}
