/*
 * Creates a fresh department and user through UserPagesTest and logs that user in. It then enters
 * two week activities and one day record for today through their form pages and reads the list
 * pages back. A date point for today is built once and passed as parentid to the forms and as
 * point to the lists. The list tables are cut out by caption with table, and the run suffix keeps
 * titles unique to the test instance.
 */
package com.syratra.adapter;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.adapter.UserPagesTest.department;
import static com.syratra.adapter.UserPagesTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;

import java.time.LocalDate;

import org.junit.Test;

/** Week activities (周活动安排) and day records (日程记录) entered through their forms and listed by their pages. */
public class CalendarPagesTest {
	/**
	 * nanoTime in base 36 gives a short suffix that keeps user and title names apart across runs.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);

	/** The text between a table's caption and the table's end. */
	private static String table(String caption, String html) {
		// (?s) lets . cross line breaks, and the lazy .*? stops at the first </table> after the
		// caption, so the text of the next table is not taken along.
		return find("(?s)<caption>" + caption + "</caption>(.*?)</table>", html);
	}

	@Test
	public void entriesOfADayAreListedWholeMorningAfternoonAndOnTheMainPage() throws Exception {
		user(department("周活动" + run), "w" + run);
		WebClient client = new WebClient();
		LoginTest.login(client, "w" + run, "pw");
		LocalDate today = LocalDate.now();
		// The point is the year, the month counted from zero and the day, zero-padded, then a
		// semicolon; month 3 is written 02.
		String point = String.format("%04d%02d%02d;", today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		// The afternoon entry is entered first, so the ordering checks below show that the lists
		// sort by start hour rather than by entry order.
		for (String[] entry : new String[][] { { "下午会" + run, "1430" }, { "晨会" + run, "0900" } }) {
			String form = page(client, "周活动安排模板", "&parentid=" + point);
			// The new form defaults its date field to today in ISO form.
			assertTrue(form, form.contains("value=\"" + today + "\""));
			client.post("page.jsp?pagename=" + WebClient.pageName(form), fields("title", entry[0], "starthour", entry[1],
					"actionplace", "一楼", "urgency", "普通", "action", "confirm"));
		}
		String lists = page(client, "周活动安排列表模板", "&point=" + point);
		String all = table("全天", lists);
		// An index above 0 proves the morning entry is present, and the comparison puts it before
		// the afternoon one.
		assertTrue(all, all.indexOf("晨会" + run) > 0 && all.indexOf("晨会" + run) < all.indexOf("下午会" + run));
		String am = table("上午", lists), pm = table("下午", lists);
		assertTrue(am + pm, am.contains("晨会" + run) && !am.contains("下午会" + run));
		assertTrue(am + pm, pm.contains("下午会" + run) && !pm.contains("晨会" + run));
		String id = query("select id from t_calendar where title=?", "晨会" + run);
		// The schedule table links each entry back to its edit form by id.
		assertTrue(lists, table("安排表", lists).contains("templatename=周活动安排模板&amp;id=" + id));
		String main = table("周活动安排", page(client, "主页面显示模板"));
		assertTrue(main, main.indexOf("晨会" + run) > 0 && main.indexOf("晨会" + run) < main.indexOf("下午会" + run));

		String record = page(client, "日程记录模板", "&parentid=" + point);
		client.post("page.jsp?pagename=" + WebClient.pageName(record), fields("title", "记录" + run, "starthour", "1000",
				"action", "confirm"));
		// The day record keeps the date point in its processid column.
		assertEquals(point, query("select processid from calendar where title=?", "记录" + run));
		String records = page(client, "日程记录列表模板", "&point=" + point);
		assertTrue(records, table("当日", records).contains("记录" + run));
		assertTrue(records, table("一周内", records).contains("记录" + run));
	}
}
