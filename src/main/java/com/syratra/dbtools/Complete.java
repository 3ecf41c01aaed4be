package com.syratra.dbtools;

/**
 * Do something after executing the SQL operation.
 *
 */
public interface Complete {
	/**
	 * Called once the SQL operation has finished.
	 */
	public void doComplete();
}
