/*
 * Drives the parameter, personal address book, operation log, whole search and backup pages as
 * logged-in users and checks the stored rows with SQL. Pages are fetched and then posted through
 * post, which takes the page name from the fetched form. Some setup goes straight to the database
 * through DBTools: back-dated log rows, recreated form tables and a table of the test's own. query
 * answers the selected columns joined by single spaces, or "" when no row matches, which is how
 * the assertions compare.
 */
package com.syratra.oa;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.encode;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.WorkflowTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;
import com.syratra.dbtools.DBToXML;
import com.syratra.dbtools.DBTools;
import com.syratra.dbtools.DataToolsTest;
import com.syratra.tools.BSCalendar;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** Parameters, the personal address book, the operation log and the whole search, through the pages. */
public class SystemPagesTest {
	/**
	 * Base-36 nanoTime suffix keeping names, ids and the backup remark unique per test.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/**
	 * Takes the client as an argument, so a second logged-in user can post forms too.
	 */
	private String post(WebClient client, String form, String... values) throws Exception {
		return client.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	/** Adds a contact to the user's address book with 个人地址本模板. */
	private void addContact(WebClient client, String userId, String name, String kind) throws Exception {
		// The form carries the logged-in user's id as a hidden userid, and the check makes the
		// caller's userId agree with the session: 2 for admin, 3 for zhangsan.
		String form = page(client, "个人地址本模板", "&parentid=0");
		assertTrue(form, form.contains("name=\"userid\" type=\"hidden\" value=\"" + userId + "\""));
		// The telephone is always 123, which the list assertion expects.
		post(client, form, "action", "confirm", "userid", userId, "f_name", name, "f_class", kind, "f_telephone", "123");
	}

	@Test
	public void aValueOfTheContactKindsInUseInAnAddressBookCannotBeDeleted() throws Exception {
		// The 联系人类别 parameter is created only when absent, because a second create is refused, as
		// checked next, so the test also runs on a database that already holds it.
		if (query("select id from t_parameter where name=?", "联系人类别").isEmpty())
			post(admin, page(admin, "参数模板"), "name", "联系人类别");
		String kinds = query("select id from t_parameter where name=?", "联系人类别");
		// a name already taken comes back refused on the page, and is not stored again
		assertTrue(post(admin, page(admin, "参数模板"), "name", "联系人类别").contains("alert('记录已存在,请重新输入!')"));
		assertEquals(kinds, query("select id from t_parameter where name=?", "联系人类别"));
		// The parameter list links the name to its value list by the parameter id.
		assertTrue(page(admin, "参数列表模板").contains("参数值列表模板&amp;point=" + kinds + "')\" type=\"link\">联系人类别</a>"));
		// Both values go under 联系人类别; only 同事 is then used by a contact, and 客户 stays unused.
		for (String value : new String[] { "同事" + run, "客户" + run })
			post(admin, page(admin, "参数值模板", "&parentid=" + kinds), "name", value);
		String colleague = query("select id from t_paramvalue where name=?", "同事" + run);
		String customer = query("select id from t_paramvalue where name=?", "客户" + run);
		addContact(admin, "2", "李四" + run, "同事" + run);
		// the address book's 维护类别 button opens the values of 联系人类别
		assertTrue(page(admin, "个人地址本模板", "&parentid=0").contains("&amp;point=" + kinds + "')\""));

		String list = page(admin, "参数值列表模板", "&point=" + kinds);
		assertTrue(list, list.contains(">同事" + run + "</td>") && list.contains(">客户" + run + "</td>"));
		// The list's selection field is named resultdarpent_N, read from the page, and takes a
		// comma-separated id list. Deleting both removes the unused 客户, keeps 同事 and reports it
		// with an alert.
		String after = post(admin, list, "action", "deleteselected",
				find("name=\"(resultdarpent_\\d+)\"", list), colleague + "," + customer);
		assertTrue(after, after.contains("alert('参数值同事" + run + ",正在使用，不能删除！')"));
		assertEquals(colleague, query("select id from t_paramvalue where name=?", "同事" + run));
		assertEquals("", query("select id from t_paramvalue where name=?", "客户" + run));
	}

	@Test
	public void theAddressBookListsOnlyTheUsersOwnContactsAndOpensThemForEditing() throws Exception {
		// Each user adds a contact to their own book: admin as user 2, zhangsan as user 3.
		addContact(admin, "2", "王五" + run, "朋友");
		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		addContact(zhang, "3", "赵六" + run, "朋友");

		String mine = page(admin, "个人地址本列表模板");
		// Each list holds only the rows whose userid is the viewer's, and shows name, kind and
		// telephone.
		assertTrue(mine, mine.contains("<td type=\"td\">王五" + run + "</td><td type=\"td\">朋友</td><td type=\"td\">123</td>"));
		assertFalse(mine, mine.contains("赵六" + run));
		assertFalse(page(zhang, "个人地址本列表模板").contains("王五" + run));

		String id = query("select id from t_personaladdress where f_name=?", "王五" + run);
		// The edit link in the list is HTML-escaped and holds the raw template name, so &amp; is
		// turned back into & and the name is passed through encode before the GET.
		String form = admin.get(find("window.open\\('(page\\.jsp\\?templatename=个人地址本模板&amp;id=" + id + ")'\\)", mine)
				.replace("&amp;", "&").replace("个人地址本模板", encode("个人地址本模板")));
		assertTrue(form, form.contains("value=\"王五" + run + "\""));
		// Posting the form opened by id updates that row: the telephone becomes 456 and userid
		// stays 2.
		post(admin, form, "action", "confirm", "userid", "2", "f_name", "王五" + run, "f_class", "朋友", "f_telephone", "456");
		assertEquals("456 2", query("select f_telephone, userid from t_personaladdress where id=?", id));
	}

	@Test
	public void theLogListsTheOperationsAndClearingRemovesTheLogUpToTheDayAYearAgo() throws Exception {
		// Moving the year back once, then again, dates the two rows one and two years before today
		// at 10:00; clearing must remove both.
		BSCalendar day = BSCalendar.now();
		day.setYear(day.getYear() - 1);
		log("a" + run, "一年前" + run, day.toString("yyyy-mm-dd") + " 10:00");
		day.setYear(day.getYear() - 1);
		log("b" + run, "两年前" + run, day.toString("yyyy-mm-dd") + " 10:00");

		String logs = page(admin, "系统日志模板");
		assertTrue(logs, logs.contains("<td type=\"td\">系统管理员</td><td type=\"td\">一年前" + run + "</td>"));
		String cleared = post(admin, logs, "action", "clear");
		assertFalse(cleared.contains("一年前" + run));
		assertFalse(cleared.contains("两年前" + run));
		// The rows are gone from t_operatelog itself, not only hidden from the page.
		assertEquals("", query("select id from t_operatelog where id=?", "a" + run));
		assertEquals("", query("select id from t_operatelog where id=?", "b" + run));
	}

	/**
	 * Writes straight to t_operatelog so the test can choose the id and the time, and the rows can
	 * be found and checked by id.
	 */
	private static void log(String id, String operate, String time) throws Exception {
		DBTools.insert("t_operatelog", new Hashtable<>(fields("id", id, "operate", operate, "userid", "2",
				"username", "系统管理员", "time", time)));
	}

	@Test
	public void theWholeSearchListsPerMarkedFormTheRecordsHoldingTheKey() throws Exception {
		// as on a new database: the forms' tables as the schema makes them, before any approval is stored
		DBTools.dropTable("T_CHUCHAISP");
		DBTools.dropTable("T_CHUCHAI");
		DataToolsTest.schema();
		// Starts 出差流程, posts the empty start form, submits it with a title and a place holding the
		// run suffix, and chooses user 3 for the next step.
		String starting = admin.get("startProcess.jsp?processName=" + encode("出差流程"));
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		choose(admin, submit(admin, form, "提交", "title", "出差" + run, "f_place", "西安" + run), "3");

		String search = page(admin, "整体查询模板");
		String found = post(admin, search, "wholesearchkey", "西安" + run);
		// Results come grouped per form under a caption, and the record is found in both 出差审批 and
		// 出差申请.
		assertTrue(found, found.contains(">出差审批</caption>") && found.contains(">出差申请</caption>"));
		assertTrue(found, found.contains("<td type=\"td\">出差" + run + "</td><td type=\"td\">西安" + run + "</td>"));
		// a second search on the page shows its own results only, each form once
		String again = post(admin, search, "wholesearchkey", "无此" + run);
		assertFalse(again, again.contains("西安" + run + "</td>"));
		// split with limit -1 keeps trailing empty parts, so length - 1 counts the captions:
		// exactly one.
		assertEquals(1, again.split(">出差申请</caption>", -1).length - 1);
	}

	@Test
	public void aManualBackupDumpsTheDatabaseAndCopiesTheFilesAndARestoreBringsBackWhatItHolds() throws Exception {
		String table = "t_bk" + run;
		// A table named after the run holds one row, id 1, with name 备份前.
		DBTools.insert(table, new Hashtable<>(fields("id", "1", "name", "备份前")));
		post(admin, page(admin, "数据备份模板", "&parentid=0"), "action", "confirm", "f_remark", run);
		// The remark set to run finds this backup's row and its directory.
		String dir = query("select f_bankupdir from t_databackup where f_remark=?", run);
		assertEquals("手工备份 系统管理员 备份成功", query("select f_backuptype, f_operator, f_issucess from t_databackup where f_remark=?", run));
		File backup = new File(dir);
		// The dump is read as GB2312, and the element named after the table must hold the row as
		// it was.
		String dump = new String(Files.readAllBytes(new File(backup, "database/dbbankup.xml").toPath()), "GB2312");
		assertTrue(find("<" + table + ">(.*?)</" + table + ">", dump).contains("<name>备份前</name>"));
		assertTrue(new File(backup, "formal").isDirectory());

		// the restore replaces every table its dump holds: this one holds the test's own table only
		new DBToXML(table, new File(backup, "database/dbbankup.xml").getPath()).save();
		// Changing the row after the backup gives the restore something to undo: 备份后 must turn
		// back into 备份前.
		DBTools.update(table, "1", new Hashtable<>(fields("name", "备份后")));
		String restore = page(admin, "数据恢复模板");
		// The restore page offers each backup by its directory name, which is also what is posted.
		assertTrue(restore, restore.contains("<option>" + backup.getName() + "</option>"));
		post(admin, restore, "datafiles", backup.getName());
		assertEquals("备份前", query("select name from " + table + " where id=?", "1"));
		// Cleanup drops the table and deletes the backup tree; reverse path order removes files
		// before their directories.
		DBTools.dropTable(table);
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(backup.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
