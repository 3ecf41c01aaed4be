/*
 * Tests dumping tables to XML with DBToXML and restoring them with XMLToDB, and moving entities
 * from another database and from script files with ObjectManager. Settings for a restore or a
 * migration are added as elements to the loaded properties document and removed again in finally,
 * so later tests see the document unchanged. One test also runs the schema script after a restore
 * to check the seed rows are not duplicated.
 */
package com.syratra.dbtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syratra.PropertiesService;
import com.syratra.WebClient;
import com.telvalia.entity.EntityTypeFactory;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** The dump and restore tools and the data migration, each on tables of its own. */
public class DataToolsTest {
	@BeforeClass
	public static void loadProperties() throws Exception {
		// Loaded from XMLToDB.getPath() only when no properties are loaded yet.
		if (PropertiesService.getPropertiesFile() == null)
			PropertiesService.load(XMLToDB.getPath());
	}

	@Test
	public void aDumpIsRestoredUnderImportTablesAndChangeField() throws Exception {
		// t_dt_empty is created with no rows, and t_dt_cells gets a column whose name starts with
		// a digit.
		drop("t_dt_note", "t_dt_staff", "t_dt_empty", "t_dt_cells");
		DBTools.excuteUpdate("create table t_dt_empty (id varchar(50), title varchar(50))");
		DBTools.insert("t_dt_cells", row("id", "1", "0row0col", "10")); // a block report's cells
		String content = "明天 9:00 开会\n地点：三楼 & 会议室 <A>";
		DBTools.insert("t_dt_note", row("id", "1", "title", "会议通知", "content", content));
		DBTools.insert("t_dt_staff", row("id", "1", "xm", "张三"));
		File file = File.createTempFile("dump", ".xml");
		new DBToXML("t_dt_note,t_dt_staff,t_dt_empty,t_dt_cells", file.getPath()).save();
		// These changes come after the dump, so the restore shows which of them it overwrites and
		// which it keeps.
		DBTools.update("t_dt_note", "1", row("title", "改过"));
		DBTools.insert("t_dt_staff", row("id", "2", "xm", "后来的"));

		// t_dt_note is dropped and re-created with title renamed; only row 1 of t_dt_staff is replaced
		Node table = append("importtables", "<table name='t_dt_staff' delcondition=\"id='1'\"/>");
		Node change = append("properties", "<changefield><t_dt_note original='title' target='subject' mode='all'/></changefield>");
		try {
			XMLToDB restore = new XMLToDB(file.getPath());
			// loadChangeFieldes runs before save so that the title-to-subject rename from the
			// added changefield element applies.
			restore.loadChangeFieldes();
			restore.save();
		} finally {
			// Removal runs even on failure, because the properties document is shared with later
			// tests.
			table.getParentNode().removeChild(table);
			change.getParentNode().removeChild(change);
		}
		// The content, with its newline, & and <, survives the XML round trip, and subject holds
		// the dumped title, not "改过".
		assertArrayEquals(new String[] { "1", "会议通知", content },
				DBTools.executeQueryWithTableHead("select id, subject, content from t_dt_note")[1]);
		String[][] staff = DBTools.executeQueryWithTableHead("select id, xm from t_dt_staff order by id");
		assertEquals(3, staff.length);
		assertArrayEquals(new String[] { "1", "张三" }, staff[1]);
		assertArrayEquals(new String[] { "2", "后来的" }, staff[2]);
		// a table empty in the dump stands again with its columns
		assertEquals(1, DBTools.executeQueryWithTableHead("select id, title from t_dt_empty").length);
		assertEquals("10", DBTools.executeQueryWithTableHead("select `0row0col` from t_dt_cells")[1][0]);
	}

	@Test
	public void theStartAfterARestoreSeedsEachRowOnce() throws Exception {
		File file = File.createTempFile("seeds", ".xml");
		// user, function and organization are dumped and restored before the schema script runs,
		// and each seed row must then count exactly 1.
		new DBToXML("t_user,t_function,t_organization", file.getPath()).save();
		new XMLToDB(file.getPath()).save();
		schema();
		for (String seed : new String[] { "t_user where id='2'", "t_user where id='3'", "t_function where id='10'",
				"t_organization where id='1'" })
			assertEquals(seed, "1", DBTools.executeQueryWithTableHead("select count(*) from " + seed)[1][0]);
	}

	/** Runs scripts/schema.sql, as the README start does. */
	public static void schema() throws Exception {
		// The mariadb client runs as root on the database oa with schema.sql on its input;
		// inheritIO shows its output and exit code 0 is required.
		assertEquals(0, new ProcessBuilder("mariadb", "-uroot", "oa").inheritIO()
				.redirectInput(new File("scripts/schema.sql")).start().waitFor());
	}

	@Test
	public void entitiesAreMigratedFromAForeignDatabaseAndASqlServerScript() throws Exception {
		WebClient.start();
		// A separate database plays the source system, so its table is named and dropped with the
		// schema prefix.
		DBTools.excuteUpdate("create database if not exists oa_source character set utf8mb4");
		drop("oa_source.t_src_person", "t_dt_person", "t_dt_worker");
		DBTools.excuteUpdate("create table oa_source.t_src_person (pid varchar(20), xm varchar(50), bm varchar(50), beizhu varchar(50))");
		// The rows are inserted through a pooled connection, which is returned in finally.
		Connection c = ConnectionPool.getDBConnection();
		try (PreparedStatement ps = c.prepareStatement("insert into oa_source.t_src_person values (?, ?, ?, ?)")) {
			for (String[] r : new String[][] { { "p1", "王五", "人事处", "旧系统" }, { "p2", "赵六", "技术处", "离职" } }) {
				for (int i = 0; i < r.length; i++)
					ps.setString(i + 1, r[i]);
				ps.executeUpdate();
			}
		} finally {
			ConnectionPool.putDBConnection(c);
		}
		// the targets exist when their entity types are registered, as at the start
		DBTools.excuteUpdate("create table t_dt_person (id varchar(50), name varchar(50), dept varchar(50), entitytype varchar(50), tablename varchar(50))");
		DBTools.excuteUpdate("create table t_dt_worker (id varchar(50), name varchar(50), dept varchar(50), age varchar(50), entitytype varchar(50), tablename varchar(50))");
		String entity = "com.syratra.baseadapter.SimpleEntity";
		// Each target table is registered as an entity type with SimpleEntity and its own type
		// name.
		EntityTypeFactory.getInstance().addEntities("t_dt_person", entity, "dtperson", "");
		EntityTypeFactory.getInstance().addEntities("t_dt_worker", entity, "dtworker", "");

		// The folder of the /sqlserver test resources is given as the directory of the script
		// source.
		String directory = new File(getClass().getResource("/sqlserver").toURI()).getPath();
		// The database source reads t_src_person only where beizhu is 旧系统, so p1 alone is taken;
		// beizhu maps to an empty target and is not copied.
		Node fromDatabase = append("properties", "<class classname='" + entity + "' tablename='t_dt_person' entitytype='dtperson'>"
				+ "<source name='com.syratra.dbtools.DBSource' tablename='t_src_person' condition=\"beizhu='旧系统'\""
				+ " driver='org.mariadb.jdbc.Driver' url='jdbc:mariadb://127.0.0.1:3306/oa_source' user='root' password=''/>"
				+ "<attribute source='pid' target='id'/><attribute source='xm' target='name'/>"
				+ "<attribute source='bm' target='dept'/><attribute source='beizhu' target=''/></class>");
		// The script source reads the table Staff from the files in that directory, mapping
		// StaffID, Name, Dept and Age to the target columns.
		Node fromScript = append("properties", "<class classname='" + entity + "' tablename='t_dt_worker' entitytype='dtworker'>"
				+ "<source name='com.syratra.dbtools.sqlserver.DatabaseDirectory' tablename='Staff' directory='" + directory + "'/>"
				+ "<attribute source='StaffID' target='id'/><attribute source='Name' target='name'/>"
				+ "<attribute source='Dept' target='dept'/><attribute source='Age' target='age'/></class>");
		try {
			// loadSource with an empty Hashtable runs the migration for the added class elements.
			new ObjectManager().loadSource(new Hashtable());
		} finally {
			fromDatabase.getParentNode().removeChild(fromDatabase);
			fromScript.getParentNode().removeChild(fromScript);
		}
		String[][] persons = DBTools.executeQueryWithTableHead("select id, name, dept, entitytype from t_dt_person");
		// The head plus p1 only, with entitytype filled in as dtperson.
		assertEquals(2, persons.length);
		assertArrayEquals(new String[] { "p1", "王五", "人事处", "dtperson" }, persons[1]);
		String[][] workers = DBTools.executeQueryWithTableHead("select name, dept from t_dt_worker order by id");
		// The head plus two workers read from the script.
		assertEquals(3, workers.length);
		assertArrayEquals(new String[] { "张三", "办公室" }, workers[1]);
		// an empty field between two commas reads as 0
		assertArrayEquals(new String[] { "李四", "0" }, workers[2]);
		// the foreign database's connection is closed once its rows are read
		assertEquals("0", query("select count(*) from information_schema.processlist where db=?", "oa_source"));
	}

	/**
	 * Builds a Hashtable from alternating names and values, for example ("id", "1") gives id=1.
	 */
	private static Hashtable row(String... pairs) {
		Hashtable row = new Hashtable();
		for (int i = 0; i < pairs.length; i += 2)
			row.put(pairs[i], pairs[i + 1]);
		return row;
	}

	/**
	 * Returns the first column of the first row; the SQL must take exactly one parameter.
	 */
	private static String query(String sql, String value) throws Exception {
		Connection c = ConnectionPool.getDBConnection();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, value);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getString(1);
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	private static void drop(String... tables) throws Exception {
		for (String table : tables)
			DBTools.excuteUpdate("drop table if exists " + table);
	}

	/** Appends the element to the first element of the given tag in the loaded properties. */
	private static Node append(String parent, String xml) throws Exception {
		Document doc = PropertiesService.getDocument();
		Document part = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		// A node of another Document can't be appended directly, so it is deep-imported first; the
		// appended node is returned so the caller can remove it.
		return doc.getElementsByTagName(parent).item(0).appendChild(doc.importNode(part.getDocumentElement(), true));
	}
}
