/*
 * Drives each generic page piece through the running server with an admin session. 页面部件表单模板 saves
 * rows into t_pagepiece; the list, search, lazy, statistic, rights, print and document templates
 * are then opened, and their HTML is matched against those rows. Other tests cover upload into
 * t_attack and t_attackment, the tabs of a started 请假流程 process, the week and calendar pieces, and
 * links stored in t_reslink. Names carry the run suffix, and searches filter on it, so rows from
 * earlier runs stay out of the assertions.
 */
package com.syratra.htmlcomponent;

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

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

/**
 * The generic page pieces on pages of their own: the field validators, the search forms, the process tabs, file
 * upload and download, the display pieces, the lazy, statistic and rights tables.
 */
public class PagePiecesTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Saves 页面部件表单模板 with the values; answers what the post returned. */
	private String save(String name, String num, String mail) throws Exception {
		// The form is opened with parentid=1 as a new entry; the values are posted to the pagename
		// read from the fetched HTML.
		String form = page(admin, "页面部件表单模板", "&parentid=1");
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("action", "confirm", "f_name", name, "f_num", num, "f_mail", mail));
	}

	@Test
	public void theValidatorsRefuseAnEmptyNameABadNumberAndABadMailThenTheFormSaves() throws Exception {
		// All three fields fail at once, and the alert joins the three messages in field order:
		// empty name, non-numeric count, rejected mail.
		String refused = save("", "abc" + run, "x@y");
		assertTrue(refused, refused.contains("alert('名称不能为空.数量数字格式不正确.邮箱Email格式不正确.')"));
		// query answers an empty string when no row matched, so nothing was stored.
		assertEquals("", query("select id from t_pagepiece where f_num=?", "abc" + run));

		assertTrue(save("甲" + run, "7", "a@b.cn").contains("提交成功"));
		assertEquals("7", query("select f_num from t_pagepiece where f_name=?", "甲" + run));
	}

	@Test
	public void theSearchFormFiltersTheTableByTextAndNumberRange() throws Exception {
		save("甲" + run, "5", "a@b.cn");
		save("乙" + run, "20", "a@b.cn");
		String list = page(admin, "页面部件列表模板");
		assertTrue(list, list.contains("甲" + run) && list.contains("乙" + run));

		// The search page is bound to the list by the list's compid and told which form's fields
		// to offer; the number field gets an f_num_start input for its lower bound.
		String search = page(admin, "页面部件查询模板", "&form=" + encode("页面部件表单模板"),
				"&compid=" + find("compid=(\\d+)", list));
		assertTrue(search, search.contains("name=\"f_num_start\""));
		// Posting the search stores the criteria, a name containing the run and a count of at
		// least 10; re-posting the list with no fields then shows 20 but not 5.
		admin.post("page.jsp?pagename=" + WebClient.pageName(search), fields("f_name", run, "f_num_start", "10"));
		String found = admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields());
		assertTrue(found, found.contains("乙" + run));
		assertFalse(found, found.contains("甲" + run));
	}

	@Test
	public void theProcessTabsShowTheApprovalTabOnceTheProcessReachesIt() throws Exception {
		String starting = admin.get("startProcess.jsp?processName=" + encode("请假流程"));
		// Posting the started page's startActivity.jsp form opens the first activity; its
		// activityID leads to the process instance id.
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		String process = query("select processid from activityins where id=?", find("activityID=(\\d+)", form));
		String tabs = page(admin, "流程选项卡模板", "&id=" + process);
		// Before the form is submitted, only the 附件 tab is listed.
		assertTrue(tabs, tabs.contains("var tabs=[{title:'附件',autoLoad:'page.jsp?templatename=附件显示模板&processinstanceid=" + process + "'}]"));

		// The form is submitted with 提交 and the leave dates, and choose is called with "3" on the
		// answer; afterwards a 审批 tab closes the list.
		choose(admin, submit(admin, form, "提交", "title", "选项卡" + run, "f_start", "2026-12-20", "f_end", "2026-12-22"), "3");
		tabs = page(admin, "流程选项卡模板", "&id=" + process);
		assertTrue(tabs, tabs.contains("},{title:'审批',autoLoad:'page.jsp?templatename=附件显示模板&processinstanceid=" + process + "'}]"));
	}

	@Test
	public void theSearchComponentNarrowsTheDatabaseTableByTextAndNumberRange() throws Exception {
		save("甲" + run, "5", "a@b.cn");
		save("乙" + run, "20", "a@b.cn");
		String list = page(admin, "页面部件数据表模板");
		assertTrue(list, list.contains("<td type=\"td\">甲" + run + "</td>") && list.contains("乙" + run));

		String search = page(admin, "页面部件数据查询模板", "&form=" + encode("页面部件表单模板"),
				"&compid=" + find("compid=(\\d+)", list));
		// This search piece names the lower bound f_num.start, where the other search form used
		// f_num_start.
		admin.post("page.jsp?pagename=" + WebClient.pageName(search), fields("f_name", run, "f_num.start", "10"));
		String found = admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields());
		assertTrue(found, found.contains("乙" + run));
		assertFalse(found, found.contains("甲" + run));
	}

	@Test
	public void anUploadedFileIsListedUnderItsParentAndAnAttachmentDownloadsByItsId() throws Exception {
		// The run is passed as both parentid and point; the stored upload is later found by
		// processid equal to the run.
		String upload = page(admin, "文件上传模板", "&parentid=" + run, "&point=" + run, "&readonly=true");
		String listed = admin.postFile(find("action=\"(page\\.jsp[^\"]*)\"", upload).replace("&amp;", "&"), fields(),
				"file", "上传" + run + ".txt", "内容");
		assertTrue(listed, listed.contains(">上传" + run + ".txt</a>"));
		// The first character of the stored address is dropped, and the rest is fetched as a path
		// relative to the application to read the saved content.
		assertEquals("the file saved", "内容", admin.get(query("select address from t_attack where processid=?", run).substring(1)));

		String attach = page(admin, "附件上传模板", "&parentid=" + run);
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(attach), fields("action", "confirm", "illustrate", run), "file", "下载.txt",
				"下载" + run);
		String id = query("select id from t_attackment where parentid=?", run);
		// The attachment's id from t_attackment is enough for the download template to answer the
		// file's content as the whole page.
		assertEquals("下载" + run, page(admin, "文件下载模板", "&attackmentid=" + id));
	}

	@Test
	public void theDisplayPiecesShowTheWeekTheWorkItemsTheBookedDayAndTheRowOfTheirId() throws Exception {
		Calendar now = Calendar.getInstance();
		// MONTH is zero-based and used unadjusted, so on day 15 of month three the string ends in
		// 0215; the same string is matched in the booked-day link below.
		String day = String.format("%d%02d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// The day with a trailing ';' goes in encoded as parentid, and posting the week form books
		// an entry on it.
		String week = page(admin, "周活动安排模板", "&parentid=" + encode(day + ";"));
		admin.post("page.jsp?pagename=" + WebClient.pageName(week), fields("action", "confirm", "title", "日历" + run));
		String shown = page(admin, "页面部件显示模板");
		assertTrue(shown, shown.contains(">" + now.get(Calendar.YEAR) + "年 第" + now.get(Calendar.WEEK_OF_YEAR) + "周<"));
		assertTrue(shown, shown.contains("<option selected>" + now.get(Calendar.YEAR) + "</option>"));
		// The work-item count is only checked to be a number.
		assertTrue(shown, shown.matches("(?s).*<newworkitem>\\d+</newworkitem>.*"));
		assertTrue(shown, shown.matches("(?s).*<td id=\"have_appoint\"><b><a [^>]*point=" + day + "'\\)\" type=\"link\">.*"));
		assertTrue(shown, shown.contains("name=\"point_"));

		save("甲" + run, "3", "a@b.cn");
		String id = query("select id from t_pagepiece where f_name=?", "甲" + run);
		assertTrue(page(admin, "页面部件文档模板", "&id=" + id).contains("<contextarea fieldtype=\"f_name\">甲" + run + "</contextarea>"));
		assertTrue(page(admin, "页面部件文档列表模板").contains("&amp;id=" + id + "\" type=\"docLink\">甲" + run + "</a>"));
		String found = page(admin, "页面部件查看模板", "&name=" + run);
		// Splitting on either cell form and subtracting one counts the matches, and the name must
		// appear exactly twice in total.
		assertEquals(found, 2, found.split("<td type=\"td\">甲" + run + "</td>|<td context=\"f_name\" type=\"td\">甲" + run + "</td>", -1).length - 1);
		// a quote in the searched text is text, in the SQL too
		save("O'甲" + run, "4", "a@b.cn");
		// The quoted name is URL-encoded in the address, and its row must still be found.
		found = page(admin, "页面部件查看模板", "&name=" + encode("O'甲" + run));
		assertTrue(found, found.contains("<td type=\"td\">O'甲" + run + "</td>"));
	}

	@Test
	public void theLazyStatisticAndRightsTablesFilterTheirRowsAndHideTheAddButtonWithoutTheRight() throws Exception {
		save("甲" + run, "5", "a@b.cn");
		save("乙" + run, "20", "a@b.cn");
		// The lazy table is filtered by the name parameter: 甲 shows and 乙 does not.
		String lazy = page(admin, "页面部件分批表模板", "&name=" + encode("甲" + run));
		assertTrue(lazy, lazy.contains(">甲" + run + "<"));
		assertFalse(lazy, lazy.contains(">乙" + run + "<"));

		// The statistic piece takes its SQL, column captions and condition from the address;
		// counts above 10 with a name ending in the run leave only 乙 with 20.
		String stat = page(admin, "页面部件统计模板", "&sql=" + encode("select f_name, f_num from t_pagepiece"),
				"&cnameStr=" + encode("名称,数量"), "&condition=" + encode("f_num > 10 and f_name like '%" + run + "'"));
		assertTrue(stat, stat.contains("<td type=\"td\">乙" + run + "</td><td type=\"td\">20</td>"));
		assertFalse(stat, stat.contains("甲" + run));

		String rights = page(admin, "页面部件权限表模板");
		assertTrue(rights, rights.contains(">甲" + run + "<"));
		// The admin sees the rows but no 添加 button on this table.
		assertFalse(rights, rights.contains("value=\"添加\""));
	}

	@Test
	public void printingTheLazyTableShowsAsManyRowsAsWereTickedAndPrintingAFormShowsItsValues() throws Exception {
		save("甲" + run, "5", "a@b.cn");
		save("甲乙" + run, "6", "a@b.cn");
		String lazy = page(admin, "页面部件分批表模板", "&name=" + encode(run));
		// The lazy table's component id, found by its model attribute, names both the tick-box
		// group resultdarpent_id and the print page's compid.
		String id = find("id=\"(\\d+)\" model=\"com.syratra.baseadapter.HTMLLazyTableModel\"", lazy);
		// 打印 posts the rows ticked and keeps the page's name in the address, as the page's script does
		String row = find("<input name=\"(\\d+)\" onclick=\"check\\(this,'resultdarpent_" + id + "'\\)\" type=\"checkbox\">", lazy);
		assertTrue(lazy, lazy.contains("onclick=\"printTicked()\""));
		// With name=run, both 甲 and 甲乙 are listed; one ticked row is posted with action print, and
		// the answer opens the print window for this compid.
		String posted = admin.post("page.jsp?pagename=" + WebClient.pageName(lazy) + "&name=" + encode(run),
				fields("action", "print", "resultdarpent_" + id, row));
		assertTrue(posted, posted.contains("openMaxWindow('page.jsp?templatename=页面打印模板&amp;compid=" + id + "')"));
		String print = page(admin, "页面打印模板", "&compid=" + id);
		// Exactly one data row, the ticked one; the regex accepts either name, since which row the
		// first checkbox belongs to isn't asserted.
		assertEquals(print, 1, print.split("<tr type=\"tr\">", -1).length - 1);
		assertTrue(print, print.matches("(?s).*<td align=\"center\" type=\"td\">甲(乙)?" + run + "</td>.*"));

		String form = page(admin, "页面部件表单模板", "&id=" + query("select id from t_pagepiece where f_name=?", "甲" + run));
		// The form print template is bound to the filled form through the form page's compid and
		// shows its values in text inputs.
		print = page(admin, "页面部件表单打印模板", "&compid=" + find("compid=(\\d+)", form));
		assertTrue(print, print.contains("name=\"f_name\" type=\"text\" value=\"甲" + run + "\"")
				&& print.contains("name=\"f_num\" type=\"text\" value=\"5\""));
	}

	@Test
	public void theWeekDatesMoveByAWeekAndAResourceLinkIsBuiltFromThePageOrProcessChosen() throws Exception {
		Calendar monday = Calendar.getInstance();
		// DAY_OF_WEEK is 1 on Sunday and 2 on Monday, so adding 2 minus it lands on Monday:
		// Wednesday (4) moves back two days, Sunday (1) forward one.
		monday.add(Calendar.DATE, 2 - monday.get(Calendar.DAY_OF_WEEK));
		String shown = page(admin, "页面部件显示模板");
		// %tF gives yyyy-MM-dd; the week piece's text begins with that Monday followed by a dash.
		assertTrue(shown, shown.contains("model=\"com.syratra.tools.HTMLWeekTimeModel\">" + String.format("%tF-", monday)));
		monday.add(Calendar.DATE, 7);
		// Posting week=next moves the piece seven days on.
		String next = admin.post("page.jsp?pagename=" + WebClient.pageName(shown), fields("week", "next"));
		assertTrue(next, next.contains("model=\"com.syratra.tools.HTMLWeekTimeModel\">" + String.format("%tF-", monday)));

		String link = page(admin, "资源链接模板", "&parentid=1");
		// Both a page and a process name are posted, and linktype decides which one builds the
		// link: function gives page.jsp?templatename=, process gives
		// startProcess.jsp?processName=.
		admin.post("page.jsp?pagename=" + WebClient.pageName(link), fields("action", "confirm", "name", "功能" + run,
				"linktype", "function", "pagenames", "耗材维护模板", "processnames", "请假流程", "link", ""));
		assertEquals("page.jsp?templatename=耗材维护模板", query("select link from t_reslink where name=?", "功能" + run));
		link = page(admin, "资源链接模板", "&parentid=1");
		admin.post("page.jsp?pagename=" + WebClient.pageName(link), fields("action", "confirm", "name", "流程" + run,
				"linktype", "process", "pagenames", "耗材维护模板", "processnames", "请假流程", "link", ""));
		assertEquals("startProcess.jsp?processName=请假流程", query("select link from t_reslink where name=?", "流程" + run));
	}
}
