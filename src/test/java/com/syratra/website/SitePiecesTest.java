/*
 * Tests the survey, guestbook, weekly schedule and home-page pieces through the pages. Their
 * columns are fixed ids such as c1, c2, c3 and node 10. editor creates a user through 用户模板, ticks
 * the given rights in 功能授权模板 and logs that user in. The tests then compare the editor's pages with
 * admin's and a voter's or guest's, and check the counts the rows and pages show.
 */
package com.syratra.website;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

/** The survey, the guestbook, the weekly schedule and the small site pieces, through the pages. */
public class SitePiecesTest {
	/**
	 * The base-36 clock suffix keeps names unique per run, so rows can be read back by name.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	private static String post(WebClient client, String form, String... values) throws Exception {
		return client.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	private static WebClient user(String name, String password) throws Exception {
		WebClient client = new WebClient();
		LoginTest.login(client, name, password);
		return client;
	}

	/** A new user (用户模板) given the ticked rights in 功能授权模板 (e.g. c1.编辑 on the survey column); logged in. */
	private WebClient editor(String rights) throws Exception {
		// No password is sent for the new user, and the login below uses 000000.
		post(admin, page(admin, "用户模板", "&parentid=1"), "action", "confirm", "name", "编" + run, "ename", "e" + run,
				"f_using", "是");
		String tree = page(admin, "功能授权模板", "&id=" + query("select id from t_user where ename=?", "e" + run));
		// The right list is comma-separated, such as "c2.编辑,10", and is posted in the tree's
		// aN_result field found from its check(...) call.
		post(admin, tree, find("check\\(this,'(a\\d+_result)'\\)", tree), rights, "reallysubmit", "reall");
		return user("e" + run, "000000");
	}

	@Test
	public void aVoteCountsOncePerSessionAndTheResultShowsCountsAndBars() throws Exception {
		WebClient editor = editor("c1.编辑");
		// admin has no edit right on c1, so it gets no add button.
		assertFalse(page(admin, "网上调查模板").contains("添加调查项"));
		String survey = page(editor, "网上调查模板");
		assertTrue(survey, survey.contains("templatename=调查项模板&amp;columnid=c1"));
		for (String item : new String[] { "甲" + run, "乙" + run })
			post(editor, page(editor, "调查项模板", "&columnid=c1"), "action", "confirm", "content", item);
		String first = query("select id from t_investigate where content=?", "甲" + run);
		String second = query("select id from t_investigate where content=?", "乙" + run);
		assertTrue(page(editor, "网上调查模板").contains("type=\"radio\" value=\"" + first + "\">甲" + run + "</td>"));

		WebClient voter = user("zhangsan", "zhangsan");
		// The first result request votes for the first item; the second, in the same session, is
		// not counted.
		page(voter, "调查结果模板", "&columnid=c1&result=" + first);
		String result = page(voter, "调查结果模板", "&columnid=c1&result=" + second);
		assertTrue("second vote of the session not counted", result.contains("<td type=\"td\">乙" + run
				+ "</td><td type=\"td\">0</td><td type=\"td\">0%</td><td type=\"color\">"));
		assertEquals("1", query("select count from t_investigate where id=?", first));
		// The first item's row must show a count of 1, a percentage and a bar table with a percent
		// width.
		assertTrue(result, find("<td type=\"td\">甲" + run + "</td><td type=\"td\">1</td><td type=\"td\">(\\d+)%</td>"
				+ "<td type=\"color\">\\s*<table[^>]*width=\"\\d+%", result).length() > 0);
	}

	@Test
	public void aMessageIsListedWithItsReplyCount() throws Exception {
		WebClient editor = editor("c2.编辑");
		assertFalse(page(admin, "留言板模板").contains("发表留言"));
		assertTrue(page(editor, "留言板模板").contains("templatename=留言模板&amp;parentid=c2')\" type=\"add\">发表留言"));
		post(editor, page(editor, "留言模板", "&parentid=c2"), "action", "confirm", "name", "留言" + run, "shuoming",
				"内容" + run);
		String id = query("select id from liuyan where name=?", "留言" + run);
		assertEquals("c2 内容" + run, query("select processid || ' ' || shuoming from liuyan where id=?", id));

		WebClient guest = user("zhangsan", "zhangsan");
		String reply = page(guest, "留言回复模板", "&id=" + id);
		assertTrue(reply, reply.contains("<titles>留言" + run + "</titles>"));
		// Posting the textarea's current text unchanged adds no reply.
		post(guest, reply, "content", find("<textarea name=\"content\">([^<]*)</textarea>", reply));
		assertEquals("nothing typed", "0", query("select count(*) from liuyanreplays where parentid=?", id));
		reply = post(guest, reply, "content", "回复" + run);
		// The reply page shows the guest's display name and the reply text.
		assertTrue(reply, reply.matches("(?s).*<user>张三</user>.*<contents>回复" + run + "</contents>.*"));
		assertTrue(page(admin, "留言板模板").contains("templatename=留言模板&amp;id=" + id + "')\" type=\"link\">留言" + run
				+ "(回复:1)</a>"));
	}

	@Test
	public void theWeekShowsItsArrangementsAndRemarksAndMovesToThePreviousNextAndThisWeek() throws Exception {
		WebClient editor = editor("c3.编辑");
		Calendar wednesday = new GregorianCalendar();
		// The date is the Wednesday of the current week, under Calendar's default first day of the
		// week.
		wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(wednesday.getTime());
		String list = page(editor, "周工作安排模板");
		assertTrue(list.contains("templatename=周工作安排编辑模板&amp;parentid=c3"));
		assertFalse(page(admin, "周工作安排模板").contains("添加备注"));
		post(editor, page(editor, "周工作安排编辑模板", "&parentid=c3"), "action", "confirm", "time", day, "place", "三楼",
				"content", "例会" + run);
		// The arrangement is filed under the year and week of year of its date.
		assertEquals(wednesday.get(Calendar.YEAR) + " " + wednesday.get(Calendar.WEEK_OF_YEAR),
				query("select year || ' ' || weekofyear from t_weekarrange where content=?", "例会" + run));
		post(editor, page(editor, "周工作安排备注模板", "&parentid=c3"), "action", "confirm", "year",
				Integer.toString(wednesday.get(Calendar.YEAR)), "week",
				Integer.toString(wednesday.get(Calendar.WEEK_OF_YEAR)), "content", "备注" + run);

		list = page(editor, "周工作安排模板");
		assertTrue(list, list.contains("<td type=\"td\">" + day + "</td><td type=\"td\">三楼</td><td type=\"td\">例会" + run));
		assertTrue(list.contains("<td type=\"td\">备注" + run + "</td>"));
		// Each post of week moves relative to the week shown last in the session, not the form. So
		// after next, previous returns to this week, a second previous goes one week further back,
		// and today returns to this week.
		String next = post(editor, list, "week", "next");
		assertFalse(next.contains("例会" + run) || next.contains("备注" + run));
		assertTrue(post(editor, list, "week", "previous").contains("例会" + run));
		assertFalse(post(editor, list, "week", "previous").contains("例会" + run));
		String today = post(editor, list, "week", "today");
		assertTrue(today.contains("例会" + run) && today.contains("备注" + run));
	}

	@Test
	public void theSitePiecesCountVisitsFillTheSelectShowButtonsByLoginAndRightAndListNewestFirst() throws Exception {
		WebClient editor = editor("c2.编辑,10");
		for (String name : new String[] { "旧" + run, "新" + run })
			post(editor, page(editor, "留言模板", "&parentid=c2"), "action", "confirm", "name", name, "shuoming", name);

		// The visit counter is read first so the page figures can be checked as offsets from it.
		int before = Integer.parseInt(query("select counter from t_counter where 1=?", "1"));
		WebClient zhangsan = user("zhangsan", "zhangsan");
		String home = page(zhangsan, "网站首页模板");
		assertTrue(home, home.contains("<b type=\"counter\">" + (before + 1) + "</b>"));
		assertTrue(page(admin, "网站首页模板").contains("<b type=\"counter\">" + (before + 2) + "</b>"));
		// Showing the page again in the same session does not count a new visit.
		assertTrue("same session, no new visit", page(admin, "网站首页模板").contains("<b type=\"counter\">" + (before + 2) + "</b>"));

		assertTrue(home.contains("src=\"../images/loginout.gif\"") && home.contains("withlogin=\"withlogin\">退出</a>"));
		assertTrue(home.contains("<option>留言板</option>") && home.contains("<option>网上调查</option>"));
		assertFalse("no right on the node", page(zhangsan, "网站首页模板", "&point=10").contains("修改功能"));
		assertTrue(page(editor, "网站首页模板", "&point=10").contains("templatename=功能维护模板&amp;id=10')\" treebuttons"));
		// Newest first: the later message 新 appears before 旧.
		assertTrue(home.indexOf(">新" + run + "(回复:0)<") < home.indexOf(">旧" + run + "(回复:0)<"));
	}
}
