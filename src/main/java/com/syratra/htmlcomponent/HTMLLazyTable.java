/*
 * Contract for tables that load rows on demand, a window of size rows beginning at start.
 */
package com.syratra.htmlcomponent;

public interface HTMLLazyTable {
	public void loadData(int start, int size);
}
