/*
 * Drives the workflow pages through two logged-in clients, an administrator who starts and submits
 * work and a second user who performs the next steps, and checks results both in the returned HTML
 * and by querying the tables directly. Each process is begun by `start`, which follows the start
 * page's form action to reach the first work item's form; the form is then submitted and a
 * performer picked with `choose`. Later items are found in activityins by the earlier item's id in
 * foreactivityid. `open` turns links scraped from pages into requests, and `sendToZhang` builds a
 * leave request that waits on the second user, for use by the search and urge tests.
 */
package com.syratra;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.encode;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.next;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.perform;
import static com.syratra.WorkflowTest.query;
import static com.syratra.WorkflowTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.dbtools.DBTools;
import com.syratra.docdispose.DocumentEntity;

import java.util.Hashtable;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The other transfer kinds (出差流程: one form per activity; 用车流程: actions per activity) and the
 * screens over finished work: search, the read-only form, urging and a process's attachments.
 */
public class WorkflowTransferTest {
	/**
	 * Session logged in as admin; it starts each process in these tests.
	 */
	private WebClient admin;
	/**
	 * Session of the second user, who performs the approval and dispatch steps and reads the
	 * done-items list.
	 */
	private WebClient zhang;

	/**
	 * Runs before each test, so both sessions are fresh and each test builds its own processes
	 * rather than relying on another test's.
	 */
	@Before
	public void login() throws Exception {
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
		zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
	}

	@Test
	public void eachActivityFillsItsOwnFormAndAReturnedStepReopensTheEarlierOne() throws Exception {
		// The business-trip flow keeps one entity per activity; the form is submitted, returned
		// and resubmitted, and the saved activity-to-entity map is checked at the end.
		String form = start(admin, "出差流程");
		String first = find("activityID=(\\d+)", form);
		// The 提交 action submits the title and place, and choose then sends the work to performer
		// id "3".
		choose(admin, submit(admin, form, "提交", "title", "北京出差", "f_place", "北京"), "3");
		// The approval item is the activity instance created from the first one, found by its
		// foreactivityid.
		String approval = query("select id from activityins where foreactivityid=?", first);
		// Returning with an opinion creates a new start-side item after the approval, found the
		// same way from the approval's id.
		perform(zhang, approval, "退回", "f_opinion", "请补充");
		String again = query("select id from activityins where foreactivityid=?", approval);
		String reopened = admin.get("startActivity.jsp?activityID=" + again);
		// The reopened form must show the value typed at the first submission, so the earlier
		// entity was loaded rather than a blank form.
		assertTrue(reopened.contains("value=\"北京出差\""));
		choose(admin, submit(admin, reopened, "重新提交", "title", "上海出差", "f_place", "上海"), "3");
		// The transfer row is reached through the first activity's process; its id is the parentid
		// that the flow's entity rows are looked up by.
		String transfer = query("select id from t_multiformtransfer where processid="
				+ "(select processid from activityins where id=?)", first);
		// The resubmitted title and place, not the first ones, must be what is stored under the
		// transfer.
		assertEquals("上海出差 上海", query("select title, f_place from T_CHUCHAI where parentid=?", transfer));
		String application = query("select id from T_CHUCHAI where parentid=?", transfer);
		String opinion = query("select id from T_CHUCHAISP where parentid=? and f_opinion='请补充'", transfer);
		// The map is wrapped in semicolons so that each activity:entity pair is matched whole as
		// ";pair;"; this way "12:5" cannot match inside "112:50".
		String map = ";" + query("select actentities from t_multiformtransfer where id=?", transfer) + ";";
		// Both start-side activities must point at the same application row, and the approval must
		// point at its opinion row.
		for (String entry : new String[] { first + ":" + application, again + ":" + application, approval + ":" + opinion })
			assertTrue(map, map.contains(";" + entry + ";"));
	}

	@Test
	public void onlyTheActionsTickedForTheActivityRunWhenItIsPerformed() throws Exception {
		// In the vehicle flow, actions are ticked per activity, so a column written by one
		// activity's action must stay unset until that activity is performed.
		String form = start(admin, "用车流程");
		String first = find("activityID=(\\d+)", form);
		choose(admin, submit(admin, form, "提交", "title", "去机场", "f_place", "机场"), "3");
		String process = query("select processid from activityins where id=?", first);
		// the time is only written (and its column made) by the action ticked for 派车
		Map row = DBTools.getAttributes(DBTools.executeQueryWithTableHead("select * from T_YONGCHE where processid=" + process), 1);
		assertEquals("去机场", row.get("title"));
		// containsKey covers the case where the time column does not exist yet; either way, the
		// value must be empty before dispatch.
		assertEquals("", row.containsKey("f_actiontime") ? row.get("f_actiontime") : "");
		perform(zhang, query("select id from activityins where foreactivityid=?", first), "派车");
		// After dispatch, the time is stored as a four-digit year, a two-digit month and day, then
		// hours and minutes with no seconds.
		assertTrue(query("select f_actiontime from T_YONGCHE where processid=?", process).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The process must have ended after that single dispatch step.
		assertEquals("结束", query("select state from processins where id=?", process));
	}

	@Test
	public void aDoneItemOpensReadOnlyWithItsDocumentAndTheAttachmentsAddedOnTheWay() throws Exception {
		String form = start(admin, "请假流程");
		String first = find("activityID=(\\d+)", form);
		// The attachment page is opened from the start form, and its upload page from there, so
		// the file is attached before the first step is submitted.
		String holder = open(admin, find("window.open\\('(page\\.jsp\\?templatename=附件显示模板[^']*)'\\)", form));
		String upload = open(admin, find("window.open\\('(page\\.jsp\\?templatename=附件上传模板[^']*)'\\)", holder));
		// Uploads a file named 车票.txt with the description 车票 and the body 票据; the download at the
		// end must return this body.
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload), fields("action", "confirm", "illustrate", "车票"),
				"file", "车票.txt", "票据");
		choose(admin, submit(admin, form, "提交", "title", "看已办", "f_start", "2026-12-20", "f_end", "2026-12-22"), "3");
		String approval = query("select id from activityins where foreactivityid=?", first);
		// the approver only reads the attachments: no button on the form
		assertFalse(zhang.get("startActivity.jsp?activityID=" + approval).contains("value=\"附件\""));
		perform(zhang, approval, "同意", "f_opinion", "准假");
		String process = query("select processid from activityins where id=?", first);
		// The done-item link is matched with this process's id, because the done list can also
		// hold other finished processes.
		String link = "window.open\\('(page\\.jsp\\?templatename=请假单查看模板&amp;processid=" + process + ")'\\)";
		String view = open(zhang, find(link, page(zhang, "已办事宜模板")));
		// The read-only view shows the title and the opinion as spans, has no title input, and has
		// no document link yet.
		assertTrue(view.contains("<span>看已办</span>") && view.contains("<span>准假</span>"));
		assertFalse(view.contains("name=\"title\"") || view.contains("查阅正文"));
		// the process's 正文, saved by the Office control (t_documents)
		Hashtable<String, String> document = new Hashtable<>();
		document.put("id", String.valueOf(SequenceFind.getID()));
		document.put("tablename", "t_documents");
		document.put("entitytype", "document");
		document.put("parentid", process);
		// Stores a document entity whose parent is the process; reopening the view must then link
		// to its editor by that id.
		new DocumentEntity(document).insert();
		assertTrue(open(zhang, find(link, page(zhang, "已办事宜模板"))).contains("docedit.jsp?id=" + document.get("id")));
		// The read-only attachment page lists the uploaded file and its description but offers no
		// upload.
		String files = open(zhang, find("window.open\\('(page\\.jsp\\?templatename=附件只读模板[^']*)'\\)", view));
		assertTrue(files.contains(">车票.txt</a>") && files.contains(">车票</span>") && !files.contains("上传附件"));
		assertEquals("票据", zhang.get(find("window.open\\('(annexDownloadConmponent\\?id=\\d+)'\\)", files)));
	}

	@Test
	public void theSearchListsTheFinishedProcessesIStartedAndFiltersThemByTitle() throws Exception {
		// nanoTime makes the title unique to this run, so processes left by earlier runs cannot
		// upset the counts below.
		String title = "查询" + System.nanoTime();
		// One process is left waiting and one is finished; the search list must show only the
		// finished one.
		sendToZhang(title + "未完");
		String finished = sendToZhang(title);
		perform(zhang, finished, "同意");
		// The work item id is replaced by its process id, which is what the list links carry.
		finished = query("select processid from activityins where id=?", finished);
		String list = page(admin, "流程查询模板");
		assertTrue(list.contains("processid=" + finished + "'"));
		assertFalse(list.contains(title + "未完"));
		String conditions = open(admin, find("window.open\\('(page\\.jsp\\?templatename=流程查询条件模板[^']*)'\\)", list));
		// The search is posted to the conditions page; the list page, fetched again by its page
		// name, must then show the filtered result.
		admin.post("page.jsp?pagename=" + WebClient.pageName(conditions), fields("action", "search", "title", title));
		String found = admin.get("page.jsp?pagename=" + WebClient.pageName(list));
		// Splitting gives one more piece than there are occurrences, so a length of 2 means
		// exactly one view link.
		assertEquals(1, found.split("templatename=请假单查看模板").length - 1);
		assertTrue(found.contains("processid=" + finished + "'"));
	}

	@Test
	public void anUrgeIsAddressedToThePerformerOfTheWaitingItem() throws Exception {
		String waiting = sendToZhang("催办测试");
		// The urge process is started with parentactivityid set to the waiting item, which is what
		// the form takes the urged work from.
		String starting = admin.get("startProcess.jsp?processName=" + encode("催办流程") + "&parentactivityid=" + waiting);
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		// The receiver field is prefilled with the performer of the waiting item.
		assertEquals("张三", find("name=\"jieshouren\"[^>]*value=\"([^\"]*)\"", form));
		String first = find("activityID=(\\d+)", form);
		choose(admin, submit(admin, form, "发送", "f_content", "请尽快审批"), "3");
		// The stored title is 催办: followed by the urged process's title, and the sender is stored
		// as the admin's display name.
		assertEquals("催办:催办测试 张三 系统管理员 请尽快审批", query("select title, jieshouren, fasongren, f_content from T_CUIBAN "
				+ "where processid=(select processid from activityins where id=?)", first));
		// The item that follows the send must be the 阅办 step, going to performer "3".
		assertEquals("阅办 开始活动 3", next(first));
	}

	/** Starts the process from its start page; answers its first work item's form. */
	private static String start(WebClient client, String process) throws Exception {
		// The start page's form action is the first work item's startActivity.jsp URL; its &amp;
		// entities are turned back into & before an empty form is posted to it.
		String starting = client.get("startProcess.jsp?processName=" + encode(process));
		return client.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
	}

	/** admin fills a 请假单 and sends it to 张三; answers 张三's work item. */
	private String sendToZhang(String title) throws Exception {
		String form = start(admin, "请假流程");
		choose(admin, submit(admin, form, "提交", "title", title, "f_start", "2026-12-20", "f_end", "2026-12-22"), "3");
		// The returned item is the one created from the first activity, which is the one waiting
		// on the second user.
		return query("select id from activityins where foreactivityid=?", find("activityID=(\\d+)", form));
	}

	/** Opens a link of a page as a browser does, its non-ASCII characters encoded. */
	private static String open(WebClient client, String link) throws Exception {
		// Only characters above ASCII are passed through encode, one at a time, so ? & = keep
		// their meaning: in page.jsp?templatename=附件, only 附 and 件 change.
		StringBuilder url = new StringBuilder();
		for (char c : link.replace("&amp;", "&").toCharArray())
			url.append(c < 128 ? String.valueOf(c) : encode(String.valueOf(c)));
		return client.get(url.toString());
	}
}
