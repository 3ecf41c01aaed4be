/*
 * Represents one report record as an id, a table name and a Hashtable of column values, and writes
 * it through DBTools. Every operation wraps a checked failure in a RuntimeException.
 */
package com.telvalia.reportforms;

import com.syratra.dbtools.DBTools;

import java.util.Hashtable;

// 具体的报表对象，对应于报表表中的一条记录
public class Reportforms {
	// 报表的id
	private String id = "";
	// 报表对应的表名字
	private String tableName = "";
	// 报表对应于报表表中一条记录的各字段的属性
	private Hashtable attributes = new Hashtable();

	// 根据报表的id，表名字，字段属性
	public Reportforms(String id, String tableName, Hashtable attrs) {
		this.id = id;
		this.tableName = tableName;
		// The caller's Hashtable is kept by reference, so insert's addition of the id key also
		// shows up in the caller's map.
		this.attributes = attrs;
	}

	// 将报表对象插入到数据库中
	public void insert() {
		try {
			// The id goes into the column map only on insert, while update and delete pass it to
			// DBTools separately.
			this.attributes.put("id", id);
			DBTools.insert(tableName, this.attributes);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 更新表中的数据
	public void update() {
		try {
			DBTools.update(tableName, id, this.attributes);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 删除表中的数据
	public void delete() {
		try {
			DBTools.delete(tableName, id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// 获取attribute属性
	public Hashtable getAttributes() {
		return this.attributes;
	}
}
