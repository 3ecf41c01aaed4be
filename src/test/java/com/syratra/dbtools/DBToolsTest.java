/*
 * Exercises DBTools on a real database through one scratch table that is dropped before every
 * test, so each test starts with no table. It checks that a first insert creates the table and
 * later inserts add and widen columns, that update inserts missing rows, and how results come back
 * with a head row. Paging by index and building SQL conditions from a map are covered too, the
 * last both as text and by running it.
 */
package com.syratra.dbtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.PropertiesService;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DBToolsTest {
	private static final String TABLE = "t_dbtools_test";

	@BeforeClass
	public static void loadProperties() throws Exception {
		// Properties are loaded only when no other class has loaded them yet, since
		// PropertiesService is shared.
		if (PropertiesService.getPropertiesFile() == null)
			PropertiesService.load("properties.xml");
	}

	@Before
	public void dropTable() throws Exception {
		if (DBTools.isTableExist(TABLE))
			DBTools.dropTable(TABLE);
	}

	private static Hashtable row(String id, String name) {
		Hashtable row = new Hashtable();
		row.put("id", id);
		row.put("name", name);
		return row;
	}

	@Test
	public void firstInsertCreatesTableAndLaterOnesAddAndWidenColumns() throws Exception {
		assertFalse(DBTools.isTableExist(TABLE));
		DBTools.insert(TABLE, row("1", "甲"));
		assertTrue(DBTools.isTableExist(TABLE));

		// The name is 413 characters (a 13-character prefix plus 200 × "很长") and brings a new memo
		// column, so this insert must widen name and add memo.
		Hashtable wider = row("2", "一个比建表时长得多的名字，" + "很长".repeat(200));
		wider.put("memo", "新字段");
		DBTools.insert(TABLE, wider);

		// Row 0 holds the column names and the data follows, so 3 rows mean the head and two
		// records.
		String[][] data = DBTools.executeQueryWithTableHead("select id, name, memo from " + TABLE + " order by id");
		assertArrayEquals(new String[] { "id", "name", "memo" }, data[0]);
		assertEquals(3, data.length);
		assertEquals("甲", data[1][1]);
		// Row 1 predates memo and reads "" there, not null.
		assertEquals("", data[1][2]);
		assertEquals(wider.get("name"), data[2][1]);
		// getAttributes maps the head names to the values of the given row.
		assertEquals("新字段", DBTools.getAttributes(data, 2).get("memo"));
	}

	@Test
	public void updateChangesTheRowOrInsertsItAndDeleteRemovesIt() throws Exception {
		DBTools.insert(TABLE, row("1", "a"));
		Hashtable value = new Hashtable();
		value.put("name", "b");
		// Id 1 exists and is changed; id 2 does not exist and is inserted, which makes 3 rows with
		// the head.
		DBTools.update(TABLE, "1", value);
		DBTools.update(TABLE, "2", value);
		String[][] data = DBTools.executeQueryWithTableHead("select id, name from " + TABLE + " order by id");
		assertEquals(3, data.length);
		assertEquals("b", data[1][1]);
		assertEquals("2", data[2][0]);

		DBTools.delete(TABLE, "1");
		// Only the head and row 2 remain.
		assertEquals(2, DBTools.executeQueryWithTableHead("select * from " + TABLE).length);
	}

	@Test
	public void emptyResultHasTheHeadRowOnly() throws Exception {
		DBTools.insert(TABLE, row("1", "a"));
		String[][] data = DBTools.executeQueryWithTableHead("select id, name from " + TABLE + " where id='9'");
		assertEquals(1, data.length);
		// indexOf ignores case, since "NAME" matches name at index 1; an absent name gives -1.
		assertEquals(1, DBTools.indexOf(data[0], "NAME"));
		assertEquals(-1, DBTools.indexOf(data[0], "memo"));
	}

	@Test
	public void pageQueryReturnsTheRowsOfThePageOnly() throws Exception {
		for (int i = 1; i <= 5; i++)
			DBTools.insert(TABLE, row(String.valueOf(i), "n" + i));
		// With 1 and 3 over ids 1 to 5, the result is the head plus ids 2 and 3, that is
		// zero-based rows 1 up to but not including 3.
		String[][] page = DBTools.executePageQueryWithTableHead("select id, name from " + TABLE + " order by id", 1, 3);
		assertArrayEquals(new String[] { "id", "name" }, page[0]);
		assertEquals(3, page.length);
		assertEquals("2", page[1][0]);
		assertEquals("3", page[2][0]);
	}

	@Test
	public void conditionFromMapQuotesValuesAndSkipsEmptyParts() throws Exception {
		Map cond = new LinkedHashMap();
		cond.put("name", "o'k");
		cond.put("id", "1");
		// Each quote is doubled (o'k becomes 'o''k'), the parts are joined with and by default,
		// and the LinkedHashMap keeps the order of the keys.
		assertEquals("name='o''k' and id='1'", DBTools.hashtableToSQLCondition(cond, false));
		assertEquals("name like '%o''k%' or id like '%1%'", DBTools.hashtableToSQLCondition(cond, true, "or"));
		// An empty first part yields the second alone; otherwise each part is wrapped in
		// parentheses and joined with and.
		assertEquals("a=1", DBTools.connectCondition("", "a=1"));
		assertEquals("(a=1) and (b=2 or c=3)", DBTools.connectCondition("a=1", "b=2 or c=3"));

		DBTools.insert(TABLE, row("1", "o'k"));
		DBTools.insert(TABLE, row("2", "other"));
		String sql = "select id from " + TABLE + " where " + DBTools.hashtableToSQLCondition(cond, false);
		// Only row 1 has both name o'k and id 1, so the head plus one row is 2; the doubled quote
		// keeps the SQL valid.
		assertEquals(2, DBTools.executeQueryWithTableHead(sql).length);
	}
}
