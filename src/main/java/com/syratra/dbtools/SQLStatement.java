/*
 * A database-specific SQL dialect: it builds DDL text for creating and altering tables from field
 * maps, escapes string values, reads table metadata such as column types, lengths and names, and
 * handles keys and row limits.
 */
package com.syratra.dbtools;

import java.util.Hashtable;
import java.util.Map;

public interface SQLStatement {
	public String createTable(String tablename, Map fieldes);
	public String addFields(String tablename, Map fieldes);
	public String extendFieldsLength(String tablename, Map fieldes);
	public String translateString(String value);
	public void createTableStruct(String tableName, Hashtable map)throws Exception;
	public Hashtable getDataTypes(String tableName)throws Exception;
	public Hashtable getFieldLength(String[][] tableHead)throws Exception;
	public String[] getTableNames()throws Exception;
	public boolean isTableExist(String tableName)throws Exception;
	public String DBKeyDispose(String key);
	public String disposeLimit(String sql, int startNum, int endNum);
}
