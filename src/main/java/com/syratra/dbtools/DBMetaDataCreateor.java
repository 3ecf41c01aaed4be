/*
 * Contract for building a table's field metadata from its name.
 */
package com.syratra.dbtools;

/**
 * 该接口是用于创建数据库表的metadata(字段信息)
 */
public interface DBMetaDataCreateor {
	public DBTable getDBTable(String tableName);
}
