/*
 * Goes through the archive pages as admin and as a clerk user made per test. It covers archiving a
 * finished leave process under a category, archives added by hand, borrowing, returning and
 * delete-marking, the arrangement tree of a form's values, and the archive button on a finished
 * process. category adds a category through its form and answers its id. clerk adds user d+run to
 * a department and grants 归档 and 查看 on a category through the grant page's three posts, so the
 * category must exist first. finishedLeave runs the leave process to its end, and the @Before
 * method calls WebClient.start() and logs admin in for each test.
 */
package com.syratra.archives;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.encode;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.WorkflowTest.submit;
import static com.syratra.adapter.UserPagesTest.department;
import static com.syratra.adapter.UserPagesTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.LoginTest;
import com.syratra.SequenceFind;
import com.syratra.WebClient;
import com.syratra.dbtools.DBTools;
import com.syratra.docdispose.DocumentEntity;
import com.syratra.tools.BSCalendar;
import com.syratra.user.Organization;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** Archiving a finished process, archives entered by hand, their list, and arrangement trees, through the pages. */
public class ArchivesTest {
	/**
	 * nanoTime in base 36 keeps category, user and title names unique, since rows are later looked
	 * up by name.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	@Test
	public void aFinishedProcessIsArchivedUnderACategoryTheUserHoldsTheRightOnAndListedWithArchivesEnteredByHand()
			throws Exception {
		String category = category("类别" + run);
		// A department with the short name BG is added through its form; the short name appears in
		// the proposed archive number.
		String unit = page(admin, "部门模板", "&parentid=1");
		admin.post("page.jsp?pagename=" + WebClient.pageName(unit), fields("action", "confirm", "name", "办公室" + run,
				"namesx", "BG"));
		// The department's entity is fetched by its new id, because clerk adds the user under it.
		Organization office = (Organization) EntityManager.getInstance().getObject(
				query("select id from t_organization where name=?", "办公室" + run));
		clerk(office, category);
		String process = finishedLeave("归档" + run);
		// A document row is written to t_documents and registered with the entity manager, so the
		// original form can link to it.
		Hashtable<String, String> doc = new Hashtable<>(fields("id", Integer.toString(SequenceFind.getID()),
				"parentid", process, "entitytype", "document", "tablename", "t_documents"));
		DBTools.insert("t_documents", doc);
		EntityManager.getInstance().add(new DocumentEntity(doc));

		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		// The second user, who holds no right on the category, must not see it in the tree.
		assertFalse(page(zhang, "归档类别选择模板", "&processinstanceid=" + process).contains("类别" + run));
		WebClient clerk = new WebClient();
		LoginTest.login(clerk, "d" + run, "pw");
		String tree = page(clerk, "归档类别选择模板", "&processinstanceid=" + process);
		assertTrue(tree, tree.contains(">类别" + run + "</a><input name=\"" + category + "\""));
		// The result field name is read from the tree's check(this,...) handler; posting the
		// ticked category answers a script that opens the archive edit form.
		String chosen = clerk.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(find("check\\(this,'(a\\d+_result)'\\)", tree), category, "reallysubmit", "reall"));
		assertTrue(chosen, chosen.contains("window.open('page.jsp?templatename=归档编辑模板&amp;processinstanceid=" + process
				+ "&amp;resourceid=" + category + "')"));

		String form = page(clerk, "归档编辑模板", "&processinstanceid=" + process + "&resourceid=" + category);
		// The proposed number is DA, the department short name, the current year and month
		// formatted with YYYYMM, then a colon, as in DABG followed by six digits and ':'.
		String number = find("name=\"f_archivesnumber\" type=\"text\" value=\"([^\"]*)\"", form);
		assertTrue(number, number.startsWith("DABG" + BSCalendar.now().toString("YYYYMM") + ":"));
		// The form is prefilled from the process: its title, the process type 请假 and the clerk's
		// department as the archiving unit.
		assertTrue(form, form.contains("name=\"title\" type=\"text\" value=\"归档" + run + "\"")
				&& form.contains("name=\"f_processtype\" type=\"text\" value=\"请假\"")
				&& form.contains("name=\"f_pigeonholeunit\" type=\"text\" value=\"办公室" + run + "\"")
				&& form.contains("templatename=请假单档案模板&amp;processinstanceid=" + process));
		// The original form of the process links the document editor in read-only mode.
		String original = page(clerk, "请假单档案模板", "&processinstanceid=" + process);
		assertTrue(original, original.contains("value=\"归档" + run + "\"")
				&& original.contains("docedit.jsp?id=" + doc.get("id") + "&amp;readonly=readonly"));
		// The proposed number is posted back unchanged, so the stored number must equal it.
		clerk.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "title", "归档" + run,
				"f_archivesnumber", number));
		// The stored archive sits under the category and records the clerk's display name.
		assertEquals(category + " " + number + " 用户d" + run, query("select parentid, f_archivesnumber, f_pigeonholeperson "
				+ "from t_archives where processinstanceid=?", process));

		// An archive entered by hand under the category takes the category's name as its class.
		String hand = page(clerk, "档案编辑模板", "&parentid=" + category);
		clerk.post("page.jsp?pagename=" + WebClient.pageName(hand), fields("action", "confirm", "title", "手工" + run));
		String handId = query("select id from t_archives where title=?", "手工" + run);
		assertEquals("类别" + run, query("select f_archivesclass from t_archives where id=?", handId));
		String list = page(clerk, "档案列表模板", "&point=" + category);
		String archiveId = query("select id from t_archives where processinstanceid=?", process);
		assertTrue(list, list.contains("templatename=归档编辑模板&amp;id=" + archiveId + "'"));
		assertTrue(list, list.contains("templatename=档案编辑模板&amp;id=" + handId + "'"));
		// Both edit forms, opened by id, link their attachment pages by the archive's own id.
		String opened = page(clerk, "归档编辑模板", "&id=" + archiveId) + page(clerk, "档案编辑模板", "&id=" + handId);
		assertTrue(opened, opened.contains("templatename=附件显示模板&amp;parentid=" + archiveId + "'")
				&& opened.contains("templatename=附件显示模板&amp;parentid=" + handId + "'"));
	}

	@Test
	public void anArchiveIsBorrowedReturnedAndMarkedDeleted() throws Exception {
		String category = category("借阅" + run);
		String hand = page(admin, "档案编辑模板", "&parentid=" + category);
		admin.post("page.jsp?pagename=" + WebClient.pageName(hand), fields("action", "confirm", "title", "借阅" + run));
		String id = query("select id from t_archives where title=?", "借阅" + run);
		String borrow = page(admin, "档案借阅模板", "&id=" + id);
		// Borrowing stores the state 借出 and the borrower, which the list shows in its own columns.
		admin.post("page.jsp?pagename=" + WebClient.pageName(borrow), fields("action", "confirm", "title", "借阅" + run,
				"habitus", "借出", "borrowman", "张三", "borrowtime", "2026-12-20"));
		String list = page(admin, "资料列表模板", "&point=" + category);
		assertTrue(list, list.contains("借阅" + run + "</td><td align=\"center\" type=\"td\">借出</td><td align=\"center\" "
				+ "type=\"td\">张三</td>"));
		String listPage = "page.jsp?pagename=" + WebClient.pageName(list);
		// The selection field name has a per-page number; return uses returnid, and delete-marking
		// uses this field.
		String selected = find("name=\"(resultdarpent_\\d+)\"", list);
		// A return with returnid set and nothing selected puts the archive back to 在档.
		list = admin.post(listPage, fields("action", "return", "returnid", id, selected, ""));
		assertTrue(list, list.contains("借阅" + run + "</td><td align=\"center\" type=\"td\">在档</td>"));
		// nvl turns a null borrower into a space that trim removes, so the check passes only if
		// the borrower was cleared; a kept borrower would leave 在档 followed by the name.
		assertEquals("在档 ", query("select habitus, nvl(borrowman, ' ') from t_archives where id=?", id).trim() + " ");

		// Delete-marking the selected id hides the archive from the list, records who deleted it
		// and lists it on the deleted-archives page.
		list = admin.post(listPage, fields("action", "adddeletemarker", "returnid", "", selected, id));
		assertFalse(list, list.contains("借阅" + run));
		assertEquals("true 系统管理员", query("select isdeleted, deleteuser from t_archives where id=?", id));
		String deleted = page(admin, "已删除档案模板", "&point=" + category);
		assertTrue(deleted, deleted.contains("借阅" + run + "</td><td align=\"center\" type=\"td\">系统管理员</td>"));
	}

	@Test
	public void theArrangementTreeOfAFormListsTheRowsOfTheValuesChosen() throws Exception {
		String starting = admin.get("startProcess.jsp?processName=" + encode("请假流程"));
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		// The run's unique title gives the tree a single value to drill into.
		choose(admin, submit(admin, form, "提交", "title", "归类" + run, "f_start", "2026-11-02", "f_end", "2026-11-03"), "3");

		String tree = page(admin, "分类树模板", "&formName=" + encode("请假单"));
		String treePage = "page.jsp?pagename=" + WebClient.pageName(tree);
		// Posting a node id in the point_ field expands that node; each post answers the new tree,
		// from which the next node's id is read.
		String point = find("name=\"(point_\\d+)\"", tree);
		tree = admin.post(treePage, fields(point, node(tree, "分类")));
		// The list under the top 分类 node already holds at least one row.
		assertTrue(page(admin, "分类列表模板", "&point=" + node(tree, "分类")).contains("<tr type=\"tr\">"));
		// The path runs field 标题, this run's title, then field 开始日期 beneath it, so the start-date
		// leaf holds only this request.
		tree = admin.post(treePage, fields(point, node(tree, "标题")));
		tree = admin.post(treePage, fields(point, node(tree, "归类" + run)));
		tree = admin.post(treePage, fields(point, node(tree, "开始日期")));
		String list = page(admin, "分类列表模板", "&point=" + node(tree, "2026-11-02"));
		assertTrue(list, list.contains("<td type=\"td\">归类" + run + "</td><td type=\"td\">2026-11-02</td>"));
		// Splitting gives one more piece than there are rows, so a length of 2 means exactly one
		// row.
		assertEquals(1, list.split("<tr type=\"tr\">").length - 1);
	}

	@Test
	public void theArchiveButtonOfAFinishedProcessShowsToTheStepThatHoldsItsRightAndOpensTheCategoriesForIt()
			throws Exception {
		String category = category("按钮" + run);
		// The clerk is chosen as performer of the approving step, which is the step that holds the
		// archive right.
		String clerkId = clerk(department("按钮" + run), category);
		String starting = admin.get("startProcess.jsp?processName=" + encode("请假归档流程"));
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		// The start form of a running process shows no archive button.
		assertFalse(form, form.contains("归档类别选择模板"));
		choose(admin, submit(admin, form, "提交", "title", "按钮" + run), clerkId);
		String first = find("activityID=(\\d+)", form);
		String item = query("select id from activityins where foreactivityid=?", first);
		WebClient clerk = new WebClient();
		LoginTest.login(clerk, "d" + run, "pw");
		// The clerk approves, and the process must end with that step.
		submit(clerk, clerk.get("startActivity.jsp?activityID=" + item), "同意");
		String process = query("select processid from activityins where id=?", item);
		assertEquals("结束", query("select state from processins where id=?", process));

		// After the end, the first step's page still lacks the button, while the clerk's page has
		// it.
		assertFalse(admin.get("startActivity.jsp?activityID=" + first).contains("归档类别选择模板"));
		String done = clerk.get("startActivity.jsp?activityID=" + item);
		String button = find("onclick=\"window.open\\('([^']*归档类别选择模板[^']*)'\\)\"", done);
		assertEquals("page.jsp?templatename=归档类别选择模板&amp;processinstanceid=" + process, button);
		// &amp; is turned back into &, and only the template name is encoded before the request.
		String tree = clerk.get(button.replace("&amp;", "&").replace("归档类别选择模板", encode("归档类别选择模板")));
		assertTrue(tree, tree.contains(">按钮" + run + "</a><input name=\"" + category + "\""));
		String archive = page(clerk, "归档编辑模板", "&processinstanceid=" + process + "&resourceid=" + category);
		// This process's archive form points at its own original-form template rather than the
		// leave form's.
		assertTrue(archive, archive.contains("templatename=请假归档单档案模板&amp;processinstanceid=" + process));
		String original = page(clerk, "请假归档单档案模板", "&processinstanceid=" + process);
		assertTrue(original, original.contains("name=\"title\" type=\"text\" value=\"按钮" + run + "\""));
	}

	/** The id the tree gives the node of that name. */
	private static String node(String tree, String name) {
		// The node id is the number after point= in the link whose text is exactly the name.
		return find("point=(\\d+)', 'right'\\)\" type=\"nodelink\">" + name + "</a>", tree);
	}

	/** Adds an archive category under the organisation root with 档案类别模板; answers its id. */
	private String category(String name) throws Exception {
		// parentid=1 puts the category under the root; its id is then read back by name, which the
		// run suffix keeps unique.
		String form = page(admin, "档案类别模板", "&parentid=1");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "name", name));
		return query("select id from t_archivesclass where name=?", name);
	}

	/** Adds user d+run to the department with the rights 归档 and 查看 on the category; answers the user's id. */
	private String clerk(Organization department, String category) throws Exception {
		String id = user(department, "d" + run).getID();
		// The grant page is for that user on that category; each action post ticks one right, and
		// the confirm post saves them with its inheritance options.
		String grant = page(admin, "授权策略模板", "&resourceid=" + id + "&point=" + category);
		String grantPage = "page.jsp?pagename=" + WebClient.pageName(grant);
		admin.post(grantPage, fields("action", "归档true"));
		admin.post(grantPage, fields("action", "查看true"));
		admin.post(grantPage, fields("action", "confirm", "isinherit", "否", "isinherit2", "是", "resourceselected", "",
				"byresourceselected", ""));
		return id;
	}

	/** admin asks for leave and 张三 approves it; answers the finished process. */
	private String finishedLeave(String title) throws Exception {
		String starting = admin.get("startProcess.jsp?processName=" + encode("请假流程"));
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		choose(admin, submit(admin, form, "提交", "title", title, "f_start", "2026-12-20", "f_end", "2026-12-22"), "3");
		String first = find("activityID=(\\d+)", form);
		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		String item = query("select id from activityins where foreactivityid=?", first);
		// The second user approves, and the state check confirms that the process ended before its
		// id is returned.
		submit(zhang, zhang.get("startActivity.jsp?activityID=" + item), "同意");
		String process = query("select processid from activityins where id=?", first);
		assertEquals("结束", query("select state from processins where id=?", process));
		return process;
	}
}
