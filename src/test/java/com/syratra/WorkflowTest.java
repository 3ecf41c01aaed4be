/*
 * End-to-end tests of 请假流程 through the JSP pages, plus the helpers the other workflow tests import
 * statically. Two sessions are logged in before each test: admin (user 2) and zhangsan (user 3).
 * The helpers act as a browser would. start opens the process and its first form. submit finds a
 * step button by its <context> label and posts its action and activityDefID to the form's
 * performActivity.jsp target. choose ticks the performer fields on the chooser page. Results are
 * read through query, which flattens rows into one string so an assertion can compare a single
 * literal such as "审批 开始活动 3".
 */
package com.syratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.dbtools.ConnectionPool;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * The sample process 请假流程 through the workflow pages: admin starts it, 张三 (zhangsan, id 3)
 * performs it.
 */
public class WorkflowTest {
	/**
	 * Package-private, so the other workflow tests can reuse these sessions.
	 */
	WebClient admin;
	WebClient zhang;

	@Before
	public void login() throws Exception {
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
		zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
	}

	@Test
	public void startFromTheProcessListOpensTheFirstWorkItemWithItsForm() throws Exception {
		String form = start();
		assertTrue(form.contains("name=\"title\""));
		String id = find("activityID=(\\d+)", form);
		// A fresh first item is 填写申请, started and held by admin (user 2).
		assertEquals("填写申请 开始 2", query("select name, state, userid from activityins where id=?", id));
	}

	@Test
	public void theSentItemIsInThePerformersToDoLists() throws Exception {
		String id = sendToZhang("待办");
		// WorkItemTableModel, AllWorkItemListModel and the read list (审批 only reads 新建公文), not the write list
		String lists = page(zhang, "待办事宜模板");
		// Splitting on the link text and subtracting one counts its occurrences: three links give
		// four pieces.
		assertEquals(3, lists.split("activityID=" + id + "'").length - 1);
		// Only the text after the write-list marker is searched, so links in the earlier lists do
		// not count.
		assertFalse(lists.substring(lists.indexOf("AllWorkItemWriteListModel")).contains("activityID=" + id + "'"));
		assertTrue(page(zhang, "主页面显示模板").contains("startActivity.jsp?activityID=" + id + "'"));
	}

	@Test
	public void theWorkItemFormShowsOnlyWhatTheActivityMayWrite() throws Exception {
		String form = zhang.get("startActivity.jsp?activityID=" + sendToZhang("权限"));
		assertFalse(form.contains("name=\"title\""));
		assertTrue(form.contains("<span>权限</span>"));
		// f_reason is read-only at this activity, while f_opinion stays writable.
		assertTrue(find("(<textarea[^>]*name=\"f_reason\"[^>]*>)", form).contains("readonly"));
		assertFalse(find("(<textarea[^>]*name=\"f_opinion\"[^>]*>)", form).contains("readonly"));
		for (String step : new String[] { "会签", "核稿", "退回", "返回发起人", "暂存", "同意" })
			assertTrue(step, form.contains("<context>" + step + "</context>"));
	}

	@Test
	public void submittingSavesTheFormAndSendsTheItemToTheChosenPerformer() throws Exception {
		String form = start();
		// An end date before the start date is refused and the form comes back with the message,
		// so the next submit posts from the refused page.
		String refused = submit(admin, form, "提交", "title", "调休", "f_start", "2026-12-22", "f_end", "2026-12-20");
		assertTrue(refused.contains("结束时间不能小于开始时间"));
		String chooser = submit(admin, refused, "提交", "title", "调休", "f_start", "2026-12-20", "f_end", "2026-12-22");
		assertTrue(chooser.contains("审批人   :      审批"));
		choose(admin, chooser, "3");
		String first = find("activityID=(\\d+)", form);
		assertEquals("结束", query("select state from activityins where id=?", first));
		// The next item is 审批, waiting for user 3.
		assertEquals("审批 开始活动 3", query("select name, state, userid from activityins where foreactivityid=?", first));
		assertEquals("调休 2026-12-20", query("select title, f_start from T_QINGJIA where processid="
				+ "(select processid from activityins where id=?)", first));
	}

	@Test
	public void eachDiversionKindCreatesItsNextWorkItem() throws Exception {
		// 暂存 leaves a new 审批 item with user 3, while 退回 and 返回发起人 both create 修改申请 back at admin.
		String id = sendToZhang("自转移");
		perform(zhang, id, "暂存");
		assertEquals("审批 开始活动 3", next(id));
		perform(zhang, id = sendToZhang("回退"), "退回");
		assertEquals("修改申请 开始活动 2", next(id));
		perform(zhang, id = sendToZhang("返回发起人"), "返回发起人");
		assertEquals("修改申请 开始活动 2", next(id));
		// 同意 ends the process; a field the activity only reads keeps its value
		perform(zhang, id = sendToZhang("结束"), "同意", "title", "改过", "f_opinion", "同意");
		// No next item, because 同意 ended the process.
		assertEquals("", next(id));
		assertEquals("结束 结束 同意", query("select p.state, f.title, f.f_opinion from activityins a, processins p, "
				+ "T_QINGJIA f where a.id=? and p.id=a.processid and f.processid=p.id", id));
	}

	@Test
	public void andTaskWaitsForEveryPerformerAndOrTaskForTheFirst() throws Exception {
		String id = sendToZhang("会签");
		// 会签 asks for performers, so perform chooses users 2 and 3.
		perform(zhang, id, "会签", "2", "3");
		// Ordered by userid, items[0] is admin's and items[1] is zhangsan's.
		String[] items = ids(id);
		// After admin's 会签完 nothing follows and zhangsan's item stays open: the step waits for
		// every performer.
		perform(admin, items[0], "会签完", "3");
		assertEquals("", next(items[0]));
		assertEquals("开始活动", query("select state from activityins where id=?", items[1]));
		// The last performer's 会签完 creates the next 审批 item.
		perform(zhang, items[1], "会签完", "3");
		assertEquals("审批 开始活动 3", next(items[1]));

		perform(zhang, id = sendToZhang("核稿"), "核稿", "2", "3");
		items = ids(id);
		String form = admin.get("startActivity.jsp?activityID=" + items[0]);
		// zhangsan's copy of 核稿 has no performActivity.jsp form to submit.
		assertFalse(zhang.get("startActivity.jsp?activityID=" + items[1]).contains("performActivity.jsp"));
		choose(admin, submit(admin, form, "核稿完"), "3");
		// Once admin finishes, zhangsan's parallel item ends too and admin's item leads to 审批.
		assertEquals("结束", query("select state from activityins where id=?", items[1]));
		assertEquals("审批 开始活动 3", next(items[0]));
	}

	@Test
	public void aDoneItemIsListedUntilDeleted() throws Exception {
		String id = sendToZhang("已办");
		perform(zhang, id, "同意");
		String done = page(zhang, "已办事宜模板");
		// The item's del link appears twice on the done page.
		assertEquals(2, done.split("del\\('" + id + "'\\)").length - 1);
		Map<String, String> delete = fields("action", "delete", "id", id);
		// Neither the delete post's answer nor a fresh load lists the item any more.
		assertFalse(zhang.post("page.jsp?pagename=" + WebClient.pageName(done), delete).contains("del('" + id + "')"));
		assertFalse(page(zhang, "已办事宜模板").contains("del('" + id + "')"));
	}

	@Test
	public void theInitiatorDeletesAProcessFromTheProcessesHeStarted() throws Exception {
		String process = query("select processid from activityins where id=?", sendToZhang("我发起的"));
		String started = page(admin, "我发起的流程模板", "&parentid=" + encode("请假流程"));
		assertTrue(started.contains("del('id=" + process + "')"));
		// The comid field's name differs per page, so it is read from the page; its value is the
		// process to delete.
		Map<String, String> delete = fields("action", "deleteselected", find("name=\"comid\" type=\"hidden\" value=\"(\\w+)\"", started), process);
		// only the one who started it can delete it
		String other = page(zhang, "我发起的流程模板", "&parentid=" + encode("请假流程"));
		// zhangsan's page names the field differently, so his name is added too, and his post must
		// still leave admin's process in place.
		delete.put(find("name=\"comid\" type=\"hidden\" value=\"(\\w+)\"", other), process);
		zhang.post("page.jsp?pagename=" + find("form action=\"page.jsp\\?pagename=(\\d+)", other), delete);
		assertTrue(page(admin, "我发起的流程模板", "&parentid=" + encode("请假流程")).contains("del('id=" + process + "')"));
		admin.post("page.jsp?pagename=" + find("form action=\"page.jsp\\?pagename=(\\d+)", started), delete);
		assertFalse(page(admin, "我发起的流程模板", "&parentid=" + encode("请假流程")).contains("del('id=" + process + "')"));
		// Deleting a process removes all its activities.
		assertEquals("0", query("select count(*) from activityins where processid=?", process));
	}

	/** Starts 请假流程 from the process list as admin; returns its first work item's form. */
	String start() throws Exception {
		// Checks that the list offers the process before starting it.
		assertTrue(page(admin, "流程列表模板").contains("startProcess('parentid=请假流程')"));
		String starting = admin.get("startProcess.jsp?processName=" + encode("请假流程"));
		// Posts the start page's form, with &amp; undone, to open the first work item.
		return admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
	}

	/** admin fills a new request and sends it to 张三; returns 张三's work item. */
	String sendToZhang(String title) throws Exception {
		String form = start();
		// The dates are in order, so the submit reaches the chooser.
		choose(admin, submit(admin, form, "提交", "title", title, "f_start", "2026-12-20", "f_end", "2026-12-22"), "3");
		// Returns the item created from the first one.
		return query("select id from activityins where foreactivityid=?", find("activityID=(\\d+)", form));
	}

	/** Opens the work item, takes the step and, when the step asks for them, chooses its performers. */
	static void perform(WebClient client, String id, String step, String... performersOrFields) throws Exception {
		String form = client.get("startActivity.jsp?activityID=" + id);
		// An all-digit first argument means performer ids, anything else means field pairs.
		// perform(z, id, "会签", "2", "3") chooses users 2 and 3, while ("同意", "title", "改过") posts
		// fields.
		boolean performers = performersOrFields.length > 0 && performersOrFields[0].matches("\\d+");
		String result = submit(client, form, step, performers ? new String[0] : performersOrFields);
		if (performers)
			choose(client, result, performersOrFields);
	}

	/** Posts the form with the next step's button; answers the performer page, or the form when refused. */
	public static String submit(WebClient client, String form, String step, String... values) throws Exception {
		// Group 1 is the action in setAction and group 2 the comma list of definition ids in
		// nextStep; the step label is spliced into the regex as it stands.
		Matcher button = Pattern.compile("setAction\\('(\\w+)'\\);nextStep\\('activityDefID=([\\d,]+)'\\)\"[^>]*>\\s*<context>"
				+ step + "</context>").matcher(form);
		assertTrue(step, button.find());
		Map<String, String> data = fields(values);
		// Put after the fields, so the button's values override any field of the same name.
		data.put("action", button.group(1));
		data.put("activityDefID", button.group(2));
		return client.post(find("action=\"(performActivity\\.jsp[^\"]*)\"", form).replace("&amp;", "&"), data);
	}

	/** Ticks the users on the performer page (tree or department table) and sends. */
	public static String choose(WebClient client, String chooser, String... userIds) throws Exception {
		Map<String, String> data = fields("reallysubmit", "reall");
		// Every performer field on the page, tree or table, gets the same comma-joined ids.
		Matcher m = Pattern.compile("name=\"(a\\d+_result|resultdarpent_\\d+)\"").matcher(chooser);
		while (m.find())
			data.put(m.group(1), String.join(",", userIds));
		return client.post("page.jsp?pagename=" + WebClient.pageName(chooser), data);
	}

	/** The work items created by the given one: "name state userid", one per line. */
	public static String next(String id) throws Exception {
		// Ordered by id, so the items come in creation order.
		return query("select name, state, userid from activityins where foreactivityid=? order by id", id);
	}

	private static String[] ids(String id) throws Exception {
		// Ordered by userid, so admin's item (2) comes before user 3's.
		return query("select id from activityins where foreactivityid=? order by userid", id).split("\n");
	}

	public static String page(WebClient client, String template, String... query) throws Exception {
		// The extra query parts are appended as given, and each must bring its own '&'.
		return client.get("page.jsp?templatename=" + encode(template) + String.join("", query));
	}

	public static Map<String, String> fields(String... pairs) {
		// Keys and values alternate, so pairs must have an even length. A HashMap keeps no order,
		// and form posts do not need one.
		Map<String, String> result = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			result.put(pairs[i], pairs[i + 1]);
		return result;
	}

	public static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// With no match the test fails with the regex as its message; otherwise group 1 of the
		// first match is returned.
		assertTrue(regex, m.find());
		return m.group(1);
	}

	public static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The rows of the query, columns joined by spaces and rows by newlines. */
	public static String query(String sql, String value) throws Exception {
		// Takes exactly one parameter. A null column joins as "null", as in "开始活动 3 null", and no
		// rows give an empty string. The connection goes back to the pool in finally.
		Connection c = ConnectionPool.getDBConnection();
		try (PreparedStatement s = c.prepareStatement(sql)) {
			s.setString(1, value);
			List<String> rows = new ArrayList<>();
			ResultSet rs = s.executeQuery();
			while (rs.next()) {
				List<String> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.add(rs.getString(i));
				rows.add(String.join(" ", row));
			}
			return String.join("\n", rows);
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}
}
