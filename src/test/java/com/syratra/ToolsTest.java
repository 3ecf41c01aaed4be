/*
 * Tests two tools: the system configuration editor and a command-line class named Test. The config
 * test swaps the thread's context class loader for one that sees only a temporary copy of
 * systemconfig.xml and properties.xml, so FileService resolves the "./" names there and the
 * shipped resources stay untouched. The finally block restores the loader. The id-finder test
 * creates scratch tables, runs Test.main with System.out captured, drops the tables whatever the
 * outcome, and then searches the printed lines.
 */
package com.syratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syratra.dbtools.ConnectionPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The desktop and command-line tools: the system configuration editor and the id finder. */
public class ToolsTest {
	@Test
	public void anEditedConfigValueIsSavedIntoTheFilesItsRulesName() throws Exception {
		// the shipped systemconfig.xml and properties.xml, copied to a class-path directory of their own
		File dir = Files.createTempDirectory("systemconfig").toFile();
		for (String name : new String[] { "systemconfig.xml", "properties.xml" })
			Files.copy(new File("src/main/resources", name).toPath(), new File(dir, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// With a null parent the loader sees only the temp directory and not the project's
		// resources, so any file it finds can only be the copy.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
		try {
			FileService config = new FileService("./systemconfig.xml");
			assertEquals(new File(dir, "systemconfig.xml").getCanonicalFile(), config.getFile().getCanonicalFile());
			// The database URL is kept so it can be checked afterwards that saving the rows leaves
			// unrelated entries unchanged.
			String url = new FileService("./properties.xml").getProperty("Database", "url");
			NodeList rows = config.getDocument().getElementsByTagName("config");
			for (int i = 0; i < rows.getLength(); i++) {
				// Every row is saved, not just the edited one, so the unedited rows must write
				// back their current values without changing the file.
				SystemConfig row = new SystemConfig((Element) rows.item(i), ".");
				if (row.getLableName().equals("页面超时(分钟)"))
					row.getField().setText("45");
				row.save();
			}
			FileService properties = new FileService("./properties.xml");
			assertEquals("45", properties.getProperty("time", "timeout"));
			// the rest of the file is kept as it was, Chinese text included
			assertEquals("会签,核稿", properties.getProperty("activitytask", "name"));
			assertEquals(url, properties.getProperty("Database", "url"));

			// a rule naming an element the file lacks fails and leaves the file as it was
			Element rule = (Element) config.getDocument().getElementsByTagName("change").item(0).cloneNode(false);
			rule.setAttribute("position", "1");
			try {
				new ChangeFile(rule, ".").save("x");
				fail("the rule names a second " + rule.getAttribute("tagname"));
			} catch (Exception e) {
				assertTrue(e.getMessage().contains("没有第1项"));
			}
			// Re-read from disk to show that the failed save wrote nothing.
			assertEquals("45", new FileService("./properties.xml").getProperty("time", "timeout"));
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	/** A title without 【 is cut to the title size. */
	@Test
	public void aLongTitleIsCutToItsSize() {
		assertEquals("一二...", Tools.getNewTopic("一二三四五六", 2));
	}

	@Test
	public void theIdFinderNamesTheTablesOfThisDatabaseThatHoldTheId() throws Exception {
		// The properties are loaded before a connection is taken from the pool.
		PropertiesService.load("/properties.xml");
		Connection c = ConnectionPool.getDBConnection();
		Statement s = c.createStatement();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// the first table has no id column: the search goes on to the next
			s.execute("create table t_tools15a_a (name varchar2(20))");
			s.execute("create table t_tools15a_b (id varchar2(40), name varchar2(20))");
			// Table c has an id column but receives b's name rather than its id, so it has the
			// column without the value and must not be reported.
			s.execute("create table t_tools15a_c (id varchar2(40))");
			PreparedStatement insert = c.prepareStatement("insert into t_tools15a_b values (?, ?)");
			insert.setString(1, "f2f02f9c-0dab-450d-b341-5622a6ade37b");
			insert.setString(2, "找我");
			insert.execute();
			insert.close();
			s.execute("insert into t_tools15a_c select name from t_tools15a_b");
			// Output is captured as UTF-8 with autoflush. System.out is restored in finally even
			// if main throws.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			// Test is a default-package class, which a class in a named package cannot import, so
			// it is called by reflection.
			Class.forName("Test").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
			// All three tables are dropped in finally, so a rerun does not fail on create table.
			s.execute("drop table if exists t_tools15a_a, t_tools15a_b, t_tools15a_c");
			s.close();
			ConnectionPool.putDBConnection(c);
		}
		String found = printed.toString("UTF-8");
		// The trailing newline makes the match exact, so a longer table name with this prefix
		// would not count.
		assertTrue(found, found.contains("find:t_tools15a_b\n"));
		assertFalse(found, found.contains("t_tools15a_c"));
	}
}
