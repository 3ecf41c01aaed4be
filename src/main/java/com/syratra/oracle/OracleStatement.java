/*
 * Builds Oracle DDL and query text and reads table metadata through pooled connections.
 * createTable, addFields and extendFieldsLength share fieldList, which maps each requested length
 * to a column type and quotes reserved names. The metadata methods return their connection to the
 * pool in finally. getDBTable builds a table model from getDataTypes and treats a table with no
 * columns as absent.
 */
package com.syratra.oracle;

import com.syratra.dbtools.ConnectionPool;
import com.syratra.dbtools.DBField;
import com.syratra.dbtools.DBMetaDataCreateor;
import com.syratra.dbtools.DBTable;
import com.syratra.dbtools.DBTools;
import com.syratra.dbtools.SQLStatement;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 数据库(以Oracle语法)的语句:建表、加字段、加长字段、ROWNUM分页、保留字处理.
 * 字段的Map是 字段名 - 所需长度(Integer);超过 MAX_LENGTH 的字段用clob.
 */
public class OracleStatement implements SQLStatement, DBMetaDataCreateor {
	private static final int MIN_LENGTH = 50;
	private static final int MAX_LENGTH = 255;
	/**
	 * Reserved words in lower case; DBKeyDispose lower-cases a name before checking it against
	 * this list.
	 */
	private static final List KEYS = Arrays.asList(new String[] { "use", "using", "left", "user", "date",
			"level", "size", "comment", "desc", "order", "group", "number", "mode", "file", "resource" });

	public String createTable(String tablename, Map fieldes) {
		return "create table " + tablename + " (" + fieldList(fieldes, ", ") + ")";
	}

	public String addFields(String tablename, Map fieldes) {
		return "alter table " + tablename + " add (" + fieldList(fieldes, ", ") + ")";
	}

	public String extendFieldsLength(String tablename, Map fieldes) {
		// One modify clause per field, joined by ", modify ".
		return "alter table " + tablename + " modify " + fieldList(fieldes, ", modify ");
	}

	public String translateString(String value) {
		// Doubles single quotes for use inside an SQL string literal, e.g. it's becomes it''s.
		return value.replaceAll("'", "''");
	}

	public void createTableStruct(String tableName, Hashtable map) throws Exception {
		DBTools.excuteUpdate(createTable(tableName, map));
	}

	public Hashtable getDataTypes(String tableName) throws Exception {
		Hashtable result = new Hashtable();
		Connection c = ConnectionPool.getDBConnection();
		try {
			// getColumns treats the name as a LIKE pattern, hence pattern; a null schema means the
			// lookup is not narrowed by schema.
			ResultSet rs = c.getMetaData().getColumns(c.getCatalog(), null, pattern(c, tableName), null);
			while (rs.next())
				result.put(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"));
			rs.close();
		} finally {
			ConnectionPool.putDBConnection(c);
		}
		return result;
	}

	/**
	 * tableHead 第0行是表头,其后每行为 字段名,长度;返回 小写字段名 - 长度.
	 */
	public Hashtable getFieldLength(String[][] tableHead) throws Exception {
		Hashtable result = new Hashtable();
		for (int i = 1; i < tableHead.length; i++) {
			// A null or empty length counts as 0, and a value beyond int range is capped at
			// Integer.MAX_VALUE; text that is not a number throws NumberFormatException.
			long length = tableHead[i][1] == null || tableHead[i][1].equals("") ? 0 : Long.parseLong(tableHead[i][1]);
			result.put(tableHead[i][0].toLowerCase(), Integer.valueOf((int) Math.min(length, Integer.MAX_VALUE)));
		}
		return result;
	}

	public String[] getTableNames() throws Exception {
		List names = new LinkedList();
		Connection c = ConnectionPool.getDBConnection();
		try {
			// All tables visible to the connection, since the pattern is "%" and no schema is
			// given.
			ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, "%", new String[] { "TABLE" });
			while (rs.next())
				names.add(rs.getString("TABLE_NAME"));
			rs.close();
		} finally {
			ConnectionPool.putDBConnection(c);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	public boolean isTableExist(String tableName) throws Exception {
		Connection c = ConnectionPool.getDBConnection();
		try {
			ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, pattern(c, tableName),
					new String[] { "TABLE" });
			boolean exist = rs.next();
			rs.close();
			return exist;
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	/**
	 * 保留字作字段名时加引号.
	 */
	public String DBKeyDispose(String key) {
		// Matching ignores case, while the quoted name keeps its spelling, e.g. Level becomes
		// "Level".
		if (KEYS.contains(key.toLowerCase()))
			return "\"" + key + "\"";
		return key;
	}

	/**
	 * 取第 startNum+1 到 endNum 条记录;行号 rn 是结果的最后一个字段.
	 */
	public String disposeLimit(String sql, int startNum, int endNum) {
		// Example: startNum 10 and endNum 20 keep rows 11 to 20; rownum is capped inside and the
		// named rn is filtered outside, because rownum is only assigned as rows are returned.
		return "select * from (select t.*, rownum rn from (" + sql + ") t where rownum<=" + endNum
				+ ") where rn>" + startNum;
	}

	public DBTable getDBTable(String tableName) {
		try {
			Hashtable types = getDataTypes(tableName);
			// No columns found means the table counts as missing; metadata errors are rethrown
			// unchecked.
			if (types.isEmpty())
				return null;
			DBTable table = new DBTable(tableName);
			Iterator iter = types.keySet().iterator();
			while (iter.hasNext())
				table.addField(new DBField((String) iter.next()));
			return table;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String fieldList(Map fieldes, String separator) {
		// Fields are joined in the map's iteration order; an empty map gives "", and a value that
		// is not an Integer throws ClassCastException.
		String result = "";
		Iterator iter = fieldes.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			int length = ((Integer) fieldes.get(name)).intValue();
			// The length is doubled and clamped to 50..255, e.g. 10 gives 50, 100 gives 200 and
			// 200 gives 255; 300 exceeds MAX_LENGTH and becomes clob.
			String type = length > MAX_LENGTH ? "clob"
					: ConnectionPool.stringType + "(" + Math.min(MAX_LENGTH, Math.max(MIN_LENGTH, length * 2)) + ")";
			result += (result.equals("") ? "" : separator) + DBKeyDispose(name) + " " + type;
		}
		return result;
	}

	private String pattern(Connection c, String name) throws Exception {
		DatabaseMetaData meta = c.getMetaData();
		String escape = meta.getSearchStringEscape();
		// Escapes the LIKE wildcards _ and % with the driver's escape string, so a name such as
		// T_A matches only itself.
		return name.replace("_", escape + "_").replace("%", escape + "%");
	}
}
