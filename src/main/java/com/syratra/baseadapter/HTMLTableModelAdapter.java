/*
 * Table model that takes its row filter as a condition table.
 */
package com.syratra.baseadapter;

import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Hashtable;

public interface HTMLTableModelAdapter extends HTMLTableModel {
	public void setCondition(Hashtable condition);
}
