/*
 * Holds the name of one table field, fixed at construction.
 */
package com.syratra.dbtools;

/**
 * 表的一个字段.
 */
public class DBField {
	private String name;

	public DBField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
