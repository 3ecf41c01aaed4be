/*
 * Serializable holder of a diagram's name and context string; both start empty and change only
 * through their setters.
 */
package com.syratra.workflow.perform;

import java.io.Serializable;

public class Diagram implements Serializable {
	private static final long serialVersionUID = 2567973644574455068L;

	String name = "";

	String context = "";

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setContext(String c) {
		context = c;
	}

	public String getContext() {
		return context;
	}
}
