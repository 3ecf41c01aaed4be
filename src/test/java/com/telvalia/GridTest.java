/*
 * Drives the consumables and block-report pages as the administrator through a WebClient, and
 * checks both the rendered HTML and the database rows. The first test adds two consumables under
 * one parent and reads the computed grid. It then ticks both rows in a batch list, edits them
 * through the batch form, and checks that the grid, the single-record page and the table all show
 * the change. The second test fills a block report, checks its row and column totals, saves it and
 * reopens it by id. Here query joins rows with a newline and columns with a space.
 */
package com.telvalia;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Data grids with computed cells, batch updates and the block report grid, through the pages. */
public class GridTest {
	/**
	 * Base-36 clock suffix added to names and ids so that rows from earlier runs do not match the
	 * queries; JUnit builds a new instance per test, so each test gets its own.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	/**
	 * Runs before each test: calls WebClient.start, then logs in as admin so that admin carries
	 * the session every page and post uses.
	 */
	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/**
	 * Submits the name, value pairs to the page whose name WebClient.pageName reads out of the
	 * rendered form, so a form must be fetched before it can be posted.
	 */
	private String post(String form, String... values) throws Exception {
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	@Test
	public void theSqlGridComputesACellAndTheBatchUpdateWritesTheTickedRows() throws Exception {
		String store = "store" + run;
		post(page(admin, "耗材维护模板", "&parentid=" + store), "consumename", "笔" + run, "consumeguige", "黑",
				"consumenum", "3", "action", "confirm");
		post(page(admin, "耗材维护模板", "&parentid=" + store), "consumename", "纸" + run, "consumeguige", "A4",
				"consumenum", "12", "action", "confirm");

		// The computed fourth cell is 7.0 for a count of 3 and -2.0 for a count of 12, both ten
		// minus the count.
		String grid = page(admin, "耗材统计表模板", "&point=" + store);
		assertTrue(grid, grid.contains("<td type=\"td\">笔" + run + "</td><td type=\"td\">黑</td><td type=\"td\">3</td>"
				+ "<td type=\"td\">7.0</td>"));
		assertTrue(grid, grid.contains("<td type=\"td\">纸" + run + "</td><td type=\"td\">A4</td><td type=\"td\">12</td>"
				+ "<td type=\"td\">-2.0</td>"));
		assertTrue(grid, grid.contains(">笔" + run + "（黑）</td>"));

		String list = page(admin, "耗材批量选择模板", "&point=" + store);
		String pen = query("select id from t_haocai where consumename=?", "笔" + run);
		String paper = query("select id from t_haocai where consumename=?", "纸" + run);
		// The selection field's name carries a numeric suffix, which the batch form takes as
		// compid; the ticked rows are sent as their ids joined by a comma.
		String result = find("name=\"(resultdarpent_\\d+)\"", list);
		post(list, result, pen + "," + paper);
		String form = page(admin, "耗材批量修改模板", "&compid=" + result.substring("resultdarpent_".length()));
		post(form, "consumeguige", "批改", "action", "confirm");
		// One batch post has changed both rows; the expected string is the two rows joined by a
		// newline.
		assertEquals("批改\n批改", query("select consumeguige from t_haocai where parentid=? order by consumename", store));
		grid = page(admin, "耗材统计表模板", "&point=" + store);
		assertTrue(grid, grid.contains("<td type=\"td\">纸" + run + "</td><td type=\"td\">批改</td>"));
		// the pages that read the records kept in memory show the new value too
		assertTrue(grid, grid.contains(">笔" + run + "（批改）</td>"));
		assertTrue(page(admin, "耗材维护模板", "&id=" + pen).contains("name=\"consumeguige\" show=\"show\" type=\"text\" value=\"批改\""));
		// a value that ends in a backslash is stored as written
		form = page(admin, "耗材批量修改模板", "&compid=" + result.substring("resultdarpent_".length()));
		post(form, "consumeguige", "A4\\", "action", "confirm");
		// Each row holds a single backslash after A4, and the rows are joined by a newline.
		assertEquals("A4\\\nA4\\", query("select consumeguige from t_haocai where parentid=? order by consumename", store));
	}

	/** The values of the report's cell inputs, by name. */
	private static Map<String, String> cells(String report, String... changes) {
		// The changes go in first and putIfAbsent never replaces them, so a change wins over the
		// value the page shows; only size-4 text inputs named like 1row3col are read.
		Map<String, String> result = fields(changes);
		Matcher m = Pattern.compile("name=\"(\\d+row\\d+col)\" size=\"4\" type=\"text\" value=\"([^\"]*)\"").matcher(report);
		while (m.find())
			result.putIfAbsent(m.group(1), m.group(2));
		return result;
	}

	@Test
	public void theBlockReportSumsRowsAndColumnsAndReopensWithTheSavedCells() throws Exception {
		String report = page(admin, "分块报表模板", "&parentid=0");
		assertTrue(report, report.replaceAll("\\s+", "").contains("<tdcolspan=\"2\">一季度</td><tdcolspan=\"2\">二季度</td>"));
		// Splitting on the plan/actual header pair gives one more piece than there are pairs, so
		// the page shows exactly two such pairs.
		assertEquals(2, report.split("<td>计划</td><td>实际</td>").length - 1);
		Map<String, String> cells = cells(report, "1row3col", "7", "title", "报表" + run, "action", "confirm");
		// The 15 cell inputs (rows 0 to 2, columns 0 to 4) plus title and action; 1row3col is one
		// of the 15 and keeps the typed 7.
		assertEquals(17, cells.size());
		// Column 4 holds row sums and row 2 holds column sums: row 0 gives 18, row 1 gives 5, and
		// 2row4col is 18 + 5 = 23.
		assertEquals("18.0", cells.get("0row4col"));
		assertEquals("5.0", cells.get("1row4col"));
		assertEquals("10.0 8.0 5.0 0.0 23.0", cells.get("2row0col") + " " + cells.get("2row1col") + " "
				+ cells.get("2row2col") + " " + cells.get("2row3col") + " " + cells.get("2row4col"));

		String saved = admin.post("page.jsp?pagename=" + WebClient.pageName(report), cells);
		assertEquals("a second render keeps one cell per column", 15, cells(saved).size());
		String id = query("select id from t_report where title=?", "报表" + run);
		// The two columns come back joined by a space: 1row3col holds the 7 that was typed and
		// 0row0col holds 10.
		assertEquals("7 10", query("select `1row3col`, `0row0col` from t_reportforms where id=?", id));

		String reopenedPage = page(admin, "分块报表模板", "&id=" + id);
		Map<String, String> reopened = cells(reopenedPage);
		assertEquals("7", reopened.get("1row3col"));
		// Row 1 now sums 5 + 7 = 12, column 3 totals 7, and the grand total is 23 + 7 = 30.
		assertEquals("12.0", reopened.get("1row4col"));
		assertEquals("7.0 30.0", reopened.get("2row3col") + " " + reopened.get("2row4col"));
		// saving it again sums the cells once more, not on top of the totals shown
		Map<String, String> again = cells(admin.post("page.jsp?pagename=" + WebClient.pageName(reopenedPage),
				cells(reopenedPage, "action", "confirm")));
		// The posted map also carries the totals the page showed, so getting the same totals back
		// proves they are recomputed and not added onto.
		assertEquals("7.0 30.0", again.get("2row3col") + " " + again.get("2row4col"));
	}
}
