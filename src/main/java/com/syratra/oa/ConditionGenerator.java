/*
 * Contract for an object that builds a condition from a value, a name or a value with a request,
 * and returns it as a string, a list, an object or a table.
 */
package com.syratra.oa;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public interface ConditionGenerator {
	public abstract String getCondtiton();
	public abstract LinkedList getConditions();
	public abstract Object getCondition();
	
	public abstract Hashtable getConditons();
	
	
	public abstract void createCondition(Object value);
	public abstract void createCondition(String name);
	public abstract void createCondition(Object value,
			HttpServletRequest request);
}
