/*
 * Wraps JDBC for the rest of the program. Static methods borrow a pooled connection for each call
 * and return it in finally, while an instance wraps one BSConnection for streaming queries. Query
 * results become String[][] with column labels in row 0 and SQL NULL as "". insert and update
 * first call prepareTable, which creates the table or adds and widens columns through the
 * SQLStatement dialect, and then build parameterized statements from the Hashtable keys.
 */
package com.syratra.dbtools;

import com.syratra.PropertiesService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * 数据库操作工具.
 * 静态方法使用连接池的连接;查询结果为字符串二维数组,第0行是字段名.
 * insert/update 在表或字段不存在、字段长度不够时先建表、加字段、加长字段.
 */
public class DBTools {
	/**
	 * Lazily created dialect object, shared by every static method.
	 */
	private static SQLStatement statement = null;

	private BSConnection connection = null;

	public DBTools(BSConnection connection) {
		this.connection = connection;
	}

	/**
	 * 属性文件 &lt;Database SQLStatement&gt; 指定的数据库语句类.
	 */
	public static synchronized SQLStatement getSQLStatement() {
		// Created once under the class lock. If the class fails to load, statement stays null, so
		// every later call tries again and throws again.
		if (statement == null) {
			try {
				String className = PropertiesService.getProperty("Database", "SQLStatement");
				statement = (SQLStatement) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return statement;
	}

	public static String[][] executeQueryWithTableHead(String sql) throws SQLException {
		Connection c = connection();
		try {
			Statement st = c.createStatement();
			try {
				return toArray(st.executeQuery(sql));
			} finally {
				st.close();
			}
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	/**
	 * 分页查询,返回第 start+1 到 end 条记录(第0行是字段名).
	 */
	public static String[][] executePageQueryWithTableHead(String sql, int start, int end)
			throws SQLException {
		// Every row, header included, loses its last column. For example, a header [NAME, RN]
		// comes back as [NAME].
		String[][] data = executeQueryWithTableHead(getSQLStatement().disposeLimit(sql, start, end));
		// disposeLimit 加在最后的行号字段不属于记录
		String[][] result = new String[data.length][];
		for (int i = 0; i < data.length; i++) {
			result[i] = new String[data[i].length - 1];
			System.arraycopy(data[i], 0, result[i], 0, result[i].length);
		}
		return result;
	}

	public static void excuteUpdate(String sql) throws SQLException {
		Connection c = connection();
		try {
			Statement st = c.createStatement();
			try {
				st.executeUpdate(sql);
			} finally {
				st.close();
			}
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	/**
	 * 执行带参数的更新语句,values 依次绑定到语句中的 ?.
	 */
	public static int excuteUpdate(String sql, List values) throws SQLException {
		Connection c = connection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			try {
				// Values are bound as strings in list order, so the list must hold one String for
				// each placeholder; a non-String element fails the cast.
				for (int i = 0; i < values.size(); i++)
					ps.setString(i + 1, (String) values.get(i));
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	/**
	 * 插入一条记录,表不存在时建表,缺少的字段和长度不够的字段先补上.
	 */
	public static void insert(String tableName, Hashtable attributes) throws SQLException {
		prepareTable(tableName, attributes);
		insertNoCreateTable(tableName, attributes, null);
	}

	/**
	 * 插入一条记录,不改表结构;fieldTypes 不为空时只写其中有的字段.
	 */
	public static void insertNoCreateTable(String tableName, Hashtable attributes, Hashtable fieldTypes)
			throws SQLException {
		// With null fieldTypes every key becomes a column. Columns follow the Hashtable's
		// iteration order, and execute binds in that same names order, which keeps columns and
		// values aligned.
		List names = fieldNames(attributes, fieldTypes);
		String sql = "insert into " + tableName + " (";
		String values = "";
		for (int i = 0; i < names.size(); i++) {
			// Column names pass through the dialect's DBKeyDispose into the SQL text, while values
			// stay out of the text as bound parameters.
			sql += (i > 0 ? "," : "") + getSQLStatement().DBKeyDispose((String) names.get(i));
			values += (i > 0 ? ",?" : "?");
		}
		execute(sql + ") values (" + values + ")", names, attributes, null);
	}

	/**
	 * 按id更新一条记录,没有这条记录时插入;表、字段不存在或长度不够时先补上.
	 */
	public static void update(String tableName, String id, Hashtable attributes) throws SQLException {
		// A copy, so adding id leaves the caller's table unchanged. The copy with id prepares the
		// table and feeds the fallback insert, while the update itself uses the original
		// attributes.
		Hashtable row = new Hashtable(attributes);
		row.put("id", id);
		prepareTable(tableName, row);
		// A count of zero means no row has this id, so the row is inserted instead. An update that
		// matches several rows returns their count and no insert follows.
		if (updateNoCreateTable(tableName, id, attributes, null) == 0)
			insertNoCreateTable(tableName, row, null);
	}

	public static int updateNoCreateTable(String tableName, String id, Hashtable attributes,
			Hashtable fieldTypes) throws SQLException {
		List names = fieldNames(attributes, fieldTypes);
		// id is the key in the where clause and is never a column to set.
		names.remove("id");
		// With no columns left to set, the method only counts matching rows. The result carries a
		// header row, so length - 1 is the number of rows with this id.
		if (names.isEmpty())
			return executeQueryWithTableHead("select id from " + tableName + " where id='"
					+ getSQLStatement().translateString(id) + "'").length - 1;
		String sql = "update " + tableName + " set ";
		for (int i = 0; i < names.size(); i++)
			sql += (i > 0 ? "," : "") + getSQLStatement().DBKeyDispose((String) names.get(i)) + "=?";
		// The placeholders are the set columns in names order followed by the id, and execute
		// binds the id last.
		return execute(sql + " where id=?", names, attributes, id);
	}

	public static void delete(String tableName, String id) throws SQLException {
		Connection c = connection();
		try {
			PreparedStatement ps = c.prepareStatement("delete from " + tableName + " where id=?");
			try {
				ps.setString(1, id);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	public static void dropTable(String tableName) throws SQLException {
		excuteUpdate("drop table " + tableName);
	}

	public static boolean isTableExist(String tableName) throws Exception {
		return getSQLStatement().isTableExist(tableName);
	}

	public static String[] getTableNames() throws Exception {
		return getSQLStatement().getTableNames();
	}

	public static String[] getColumnNames(String tableName) {
		try {
			// The always-false condition returns no rows but still produces the header, so row 0
			// is the column list.
			return executeQueryWithTableHead("select * from " + tableName + " where 1=0")[0];
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 字段名到类型名,表不存在时为空.
	 */
	public static Hashtable getDataTypes(String tableName) throws Exception {
		return getSQLStatement().getDataTypes(tableName);
	}

	/**
	 * 第row行记录,字段名小写,空值为"".
	 */
	public static Hashtable getAttributes(String[][] data, int row) {
		// Keys are lowercased, so if two labels differ only in case, the later column overwrites
		// the earlier one.
		Hashtable result = new Hashtable();
		for (int i = 0; i < data[0].length; i++) {
			String value = data[row][i];
			result.put(data[0][i].toLowerCase(), value == null ? "" : value);
		}
		return result;
	}

	/**
	 * 字段名(不分大小写)在表头中的位置,没有时为-1.
	 */
	public static int indexOf(String[] head, String name) {
		for (int i = 0; i < head.length; i++) {
			if (head[i].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	public static List arrayToHashtable(String[][] data) {
		List result = new LinkedList();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < data.length; i++)
			result.add(getAttributes(data, i));
		return result;
	}

	public static String[] getColNames(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		String[] result = new String[meta.getColumnCount()];
		for (int i = 0; i < result.length; i++)
			result[i] = meta.getColumnLabel(i + 1);
		return result;
	}

	public static String[] getOneRecord(ResultSet rs, int columns) throws SQLException {
		String[] result = new String[columns];
		for (int i = 0; i < columns; i++)
			result[i] = rs.getString(i + 1);
		return result;
	}

	public static String connectCondition(String first, String second) {
		return connectCondition(first, second, "and");
	}

	/**
	 * 用op连接两个条件,空的条件略去.
	 */
	public static String connectCondition(String first, String second, String op) {
		// For example, ("a=1", "") gives "a=1", ("a=1", "b=2", "or") gives "(a=1) or (b=2)", and
		// (null, null) gives "".
		if (first == null || first.trim().equals(""))
			return second == null ? "" : second;
		if (second == null || second.trim().equals(""))
			return first;
		return "(" + first + ") " + op + " (" + second + ")";
	}

	public static String hashtableToSQLCondition(Map condition, boolean like) {
		return hashtableToSQLCondition(condition, like, "and");
	}

	/**
	 * 把 名字-值 转为 name='value' (like 时 name like '%value%'),以op连接.
	 */
	public static String hashtableToSQLCondition(Map condition, boolean like, String op) {
		String result = "";
		Iterator iter = condition.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			// Each value passes through translateString before being placed between quotes, and a
			// null value becomes the text "null". Keys go in unchanged. For example, {name: x}
			// with like gives name like '%x%'.
			String value = getSQLStatement().translateString(String.valueOf(condition.get(name)));
			String con = like ? name + " like '%" + value + "%'" : name + "='" + value + "'";
			result += (result.equals("") ? "" : " " + op + " ") + con;
		}
		return result;
	}

	public static String hashtableToSQLLikeCondition(Map condition) {
		return hashtableToSQLCondition(condition, true);
	}

	/**
	 * 每条记录一个Map(字段名小写).
	 */
	public Iterator query(String sql) {
		try {
			// The iterator closes neither the result set nor its statement; they stay open until
			// close() on this DBTools closes the connection.
			final ResultSet set = querySet(sql);
			final String[] names = getColNames(set);
			return new Iterator() {
				// Caches whether the cursor has a row, so repeated hasNext calls do not advance
				// the ResultSet. next() clears the cache before reading the current row.
				private Boolean next = null;

				public boolean hasNext() {
					try {
						if (next == null)
							next = Boolean.valueOf(set.next());
						return next.booleanValue();
					} catch (SQLException e) {
						throw new RuntimeException(e);
					}
				}

				public Object next() {
					if (!hasNext())
						throw new NoSuchElementException();
					next = null;
					try {
						String[] record = getOneRecord(set, names.length);
						Map map = new HashMap();
						for (int i = 0; i < names.length; i++)
							map.put(names[i].toLowerCase(), record[i] == null ? "" : record[i]);
						return map;
					} catch (SQLException e) {
						throw new RuntimeException(e);
					}
				}

				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 结果集在close()前保持打开.
	 */
	public ResultSet querySet(String sql) throws SQLException {
		// The Statement is not kept, so it stays open until the connection is closed.
		return connection.getConnection().createStatement().executeQuery(sql);
	}

	public void close() {
		try {
			connection.getConnection().close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checked failures from the pool other than SQLException are wrapped, so the static methods
	 * only need to declare SQLException.
	 */
	private static Connection connection() throws SQLException {
		try {
			return ConnectionPool.getDBConnection();
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Every null becomes "", so callers see SQL NULL and empty strings the same way.
	 */
	private static String[][] toArray(ResultSet rs) throws SQLException {
		String[] head = getColNames(rs);
		List rows = new ArrayList();
		rows.add(head);
		while (rs.next()) {
			String[] row = getOneRecord(rs, head.length);
			for (int i = 0; i < row.length; i++) {
				if (row[i] == null)
					row[i] = "";
			}
			rows.add(row);
		}
		return (String[][]) rows.toArray(new String[rows.size()][]);
	}

	private static List fieldNames(Hashtable attributes, Hashtable fieldTypes) {
		List names = new ArrayList();
		Iterator iter = attributes.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			// When fieldTypes is given, a key is kept if it matches a type key exactly, in upper
			// case or in lower case. Other keys are left out of the statement without notice.
			if (fieldTypes == null || fieldTypes.containsKey(name) || fieldTypes.containsKey(name.toUpperCase())
					|| fieldTypes.containsKey(name.toLowerCase()))
				names.add(name);
		}
		return names;
	}

	private static int execute(String sql, List names, Hashtable attributes, String id) throws SQLException {
		Connection c = connection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			try {
				for (int i = 0; i < names.size(); i++) {
					Object value = attributes.get(names.get(i));
					// Empty strings and nulls are written as SQL NULL, the reverse of toArray
					// turning NULL into "".
					ps.setString(i + 1, value == null || value.equals("") ? null : value.toString());
				}
				// For updates, the id fills the placeholder after all the field values.
				if (id != null)
					ps.setString(names.size() + 1, id);
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	/**
	 * 建表,或加上缺少的字段、加长不够长的字段.
	 */
	public static void prepareTable(String tableName, Hashtable attributes) throws SQLException {
		try {
			SQLStatement st = getSQLStatement();
			// Each field needs the length of its value's string form, keyed by the lowercased
			// name. For example, "abc" needs 3 and the Integer 12345 needs 5.
			Map lengths = new HashMap();
			Iterator iter = attributes.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				lengths.put(name.toLowerCase(), Integer.valueOf(String.valueOf(attributes.get(name)).length()));
			}
			// A new table is created from these lengths, and nothing else is checked.
			if (!st.isTableExist(tableName)) {
				st.createTableStruct(tableName, new Hashtable(lengths));
				return;
			}
			// Lookups use the lowercased names. A field missing from existing is added, a field
			// shorter than its value is widened, and longer fields are left alone.
			Map existing = st.getFieldLength(fieldLengthHead(tableName));
			Map added = new HashMap();
			Map extended = new HashMap();
			iter = lengths.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				Integer length = (Integer) existing.get(name);
				if (length == null)
					added.put(name, lengths.get(name));
				else if (length.intValue() < ((Integer) lengths.get(name)).intValue())
					extended.put(name, lengths.get(name));
			}
			if (!added.isEmpty())
				excuteUpdate(st.addFields(tableName, added));
			if (!extended.isEmpty())
				excuteUpdate(st.extendFieldsLength(tableName, extended));
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * 表的字段名和长度:第0行是表头,其后每行为 字段名,长度.
	 */
	private static String[][] fieldLengthHead(String tableName) throws SQLException {
		Connection c = connection();
		try {
			// Table names are uppercased for databases that store identifiers in upper case and
			// passed as given otherwise, so the metadata lookup finds the table.
			String name = c.getMetaData().storesUpperCaseIdentifiers() ? tableName.toUpperCase() : tableName;
			ResultSet rs = c.getMetaData().getColumns(c.getCatalog(), null, name, null);
			List rows = new ArrayList();
			// Row 0 is a fixed header, giving the same shape as query results.
			rows.add(new String[] { "COLUMN_NAME", "COLUMN_SIZE" });
			while (rs.next())
				rows.add(new String[] { rs.getString("COLUMN_NAME"), rs.getString("COLUMN_SIZE") });
			rs.close();
			return (String[][]) rows.toArray(new String[rows.size()][]);
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}
}
