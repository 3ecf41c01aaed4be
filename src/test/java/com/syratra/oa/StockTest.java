/*
 * Drives the consumable and goods pages as a logged-in admin, then checks the rendered lists and
 * the database rows. Each test adds consumables under a store id unique to the run. It then posts
 * the upkeep (耗材维护), goods-in (入库) and take-out (出库) forms and reads the store's list back as one
 * "name spec count id" line per row. A form must be fetched with page before it is posted, because
 * post takes the target page name from that form's HTML.
 */
package com.syratra.oa;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.LoginTest;
import com.syratra.WebClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Consumables, goods in and their statistics, through the pages. */
public class StockTest {
	/**
	 * Base-36 nanoTime; JUnit makes a new instance per test, so each test gets its own suffix and
	 * rows left by other runs never match the assertions.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	/**
	 * Sent as parentid when adding and as point when listing, so consumables() sees only this
	 * test's rows.
	 */
	private final String store = "store" + run;
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Fills the page's form as its 保存/入库/出库 button posts it. */
	private String post(String form, String... values) throws Exception {
		// The page name is read from the HTML the form was rendered in, so the post reaches that
		// page instance; values alternate field name and field value.
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	/** The consumables of the store, one line each: "name spec count id". */
	private String consumables() throws Exception {
		// Three adjacent centred cells give name, spec and count; the lazy .*? then skips to the
		// first entityid= ending in &, whose word characters are the id. A row 纸x, A4, 10 with
		// entityid=57& becomes "纸x A4 10 57".
		Matcher m = Pattern.compile("<td align=\"center\" type=\"td\">([^<]*)</td><td align=\"center\" type=\"td\">([^<]*)</td>"
				+ "<td align=\"center\" type=\"td\">([^<]*)</td>.*?entityid=(\\w+)&").matcher(page(admin, "耗材列表模板", "&point=" + store));
		List<String> rows = new ArrayList<>();
		while (m.find())
			rows.add(m.group(1) + " " + m.group(2) + " " + m.group(3) + " " + m.group(4));
		// Rows are joined by newlines and an empty store gives "", so the whole-string
		// assertEquals calls only pass when the store holds exactly one consumable.
		return String.join("\n", rows);
	}

	/**
	 * Posts a take-out of number on date for the consumable, then answers the form as it was
	 * rendered before the post, so callers can check what it showed beforehand.
	 */
	private String takeOut(String id, String number, String date) throws Exception {
		String form = page(admin, "出库模板", "&entityid=" + id + "&parentid=" + store);
		post(form, "consumename", "纸" + run, "consumeguige", "A4", "consumenum", number, "f_date", date, "action", "confirm");
		return form;
	}

	@Test
	public void upkeepStockInAndTakeOutChangeTheCount() throws Exception {
		// Upkeep creates the consumable with a starting count of 10.
		post(page(admin, "耗材维护模板", "&parentid=" + store), "consumename", "纸" + run, "consumeguige", "A4",
				"consumenum", "10", "action", "confirm");
		// The pattern also checks the count: the id is only found if the row reads 10.
		String id = find("纸" + run + " A4 10 (\\d+)", consumables());

		// Goods-in of the same name and spec adds to the existing row, 10 + 5 = 15, and keeps its
		// id and a single row.
		post(page(admin, "入库模板", "&parentid=" + store), "consumename", "纸" + run, "consumeguige", "A4",
				"consumenum", "5", "action", "confirm");
		assertEquals("纸" + run + " A4 15 " + id, consumables());

		String form = takeOut(id, "3", "2024-05-10");
		// The take-out form shows the stock on hand, 15, as the read-only maxnumber.
		assertTrue(form, form.contains("name=\"maxnumber\" readonly type=\"text\" value=\"15\""));
		// 15 - 3 = 12, both in the list and in the t_haocai row.
		assertEquals("纸" + run + " A4 12 " + id, consumables());
		assertEquals("12", query("select consumenum from t_haocai where id=?", id));
	}

	@Test
	public void stockInOfAConsumableNotKeptYetAddsItWithItsOwnId() throws Exception {
		// The store has no 笔 row yet, so goods-in creates one with count 7.
		post(page(admin, "入库模板", "&parentid=" + store), "consumename", "笔" + run, "consumeguige", "黑",
				"consumenum", "7", "action", "confirm");
		String id = find("笔" + run + " 黑 7 (\\d+)", consumables());
		assertEquals("7", query("select consumenum from t_haocai where id=?", id));
		String form = page(admin, "耗材维护模板", "&id=" + id);
		assertTrue(form, form.contains("value=\"笔" + run + "\""));
	}

	@Test
	public void goodsInShowsInTheCountsPerType() throws Exception {
		// The second 桌 adds to the first 桌 row (zongshu 5 + 5 = 10), so the type 家具 counts two
		// items, 桌 and 椅.
		for (String name : new String[] { "桌", "椅", "桌" })
			post(page(admin, "物品入库模板"), "name", name + run, "type", "家具" + run, "department", "办公室",
					"inputnumber", "5", "action", "confirm");
		String counts = page(admin, "物品类别统计模板");
		assertTrue(counts, counts.contains("<td type=\"td\">家具" + run + "</td><td type=\"td\">2</td>"));
		assertEquals("10", query("select zongshu from t_kcxx where name=?", "桌" + run));
		// what was taken stays out of the untaken count when more comes in
		Hashtable<String, String> desk = new Hashtable<>();
		// The desk is looked up by name and entity type in the EntityManager, and its ylsl is set
		// to 4 in memory without a page.
		desk.put("name", "桌" + run);
		desk.put("entitytype", "ware");
		((Entity) EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity", desk).get(0))
				.getAttributes().put("ylsl", "4");
		post(page(admin, "物品入库模板"), "name", "桌" + run, "type", "家具" + run, "department", "办公室", "inputnumber", "5",
				"action", "confirm");
		// zongshu grows from 10 to 15, and wlsl comes out as 15 minus the ylsl of 4, that is 11.
		assertEquals("15 11", query("select concat(zongshu, ' ', wlsl) from t_kcxx where name=?", "桌" + run));
	}

	@Test
	public void statisticsListWhatWasTakenInTheRange() throws Exception {
		post(page(admin, "耗材维护模板", "&parentid=" + store), "consumename", "纸" + run, "consumeguige", "A4",
				"consumenum", "10", "action", "confirm");
		String id = find("纸" + run + " A4 10 (\\d+)", consumables());
		// One take-out in May and one in June, so the range below includes only the second.
		takeOut(id, "3", "2024-05-10");
		takeOut(id, "4", "2024-06-02");

		// The 1 to 30 June search lists the take-out of 4 with its date and leaves the May
		// take-out of 3 out.
		String stat = post(page(admin, "领用统计模板", "&point=" + store), "begin", "2024-06-01", "end", "2024-06-30",
				"action", "search");
		assertTrue(stat, stat.contains("<td align=\"center\" type=\"td\">4</td><td align=\"center\" type=\"td\">2024-06-02</td>"));
		assertFalse(stat, stat.contains("2024-05-10"));
	}
}
