/*
 * Checked exception with an optional message, adding nothing to Exception.
 */
package com.syratra.baseadapter;

/**
 * BLob异常
 */
public class BLobObjectNotFoundException extends Exception {

	private static final long serialVersionUID = -3147451405947106691L;

	public BLobObjectNotFoundException() {
		super();
	}

	public BLobObjectNotFoundException(String s) {
		super(s);
	}

}
