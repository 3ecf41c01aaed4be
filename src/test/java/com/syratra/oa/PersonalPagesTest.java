/*
 * Tests admin's and new users' personal pages: the file cabinet with its space limit, uploaded
 * stylesheets, password rules with change and reset, online users, and the default desktop columns
 * and tool buttons. Every form goes back to its own page name through post, and tree selections go
 * through tick. folder and newUser add rows and look them up by their run-marked names. Several
 * tests change settings shared with other tests, namely the space size, password rules and default
 * desktop. The case-insensitive password test sets the rules back in finally, because newUser and
 * the other password tests depend on them.
 */
package com.syratra.oa;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;

import org.junit.Before;
import org.junit.Test;

/** The personal pages: file cabinet, look and feel, passwords, online users, desktop. */
public class PersonalPagesTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Posts the page's form as its submit button does. */
	private String post(String form, String... values) throws Exception {
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	/** Adds a folder under the given parent (the user for his first folder); answers its id. */
	private String folder(String parent, String name) throws Exception {
		// The folder's name carries run in most calls, so the lookup by name in t_personalfolder
		// finds the row just added.
		post(page(admin, "个人文件夹模板", "&parentid=" + parent), "name", name, "action", "confirm");
		return query("select id from t_personalfolder where name=?", name);
	}

	@Test
	public void aFileUploadedIntoASubfolderIsListedAndDownloaded() throws Exception {
		// the tree shows the user's first folder and all below it
		if (!page(admin, "个人文件夹树模板").matches("(?s).*point=\\d+.*"))
			folder("2", "个人文件柜");
		String root = find("point=(\\d+)", page(admin, "个人文件夹树模板"));
		String sub = folder(root, "子" + run);
		assertTrue(page(admin, "个人文件夹树模板").contains("子" + run));

		String list = page(admin, "个人文件列表模板", "&point=" + sub);
		// The list's upload link carries the subfolder's id as parentid, so uploads from it land
		// in the folder shown.
		assertEquals(sub, find("templatename=个人文件上传模板&amp;parentid=(\\d+)", list));
		String upload = page(admin, "个人文件上传模板", "&parentid=" + sub);
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload), fields("action", "confirm", "savename", "笔记" + run),
				"f_file", "note.txt", "内容" + run);
		list = page(admin, "个人文件列表模板", "&point=" + sub);
		assertTrue(list, list.contains("笔记" + run));
		String id = query("select id from t_personalfile where name=?", "笔记" + run);
		// The download link is absolute with a host; only the path after the host is captured so
		// the client can get it relative to its own base.
		assertEquals("内容" + run, admin.get(find("window.open\\('http://[^/]+/(annexDownloadConmponent\\?id=" + id + ")'\\)", list)));
		// a file name without an extension
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(page(admin, "个人文件上传模板", "&parentid=" + sub)),
				fields("action", "confirm", "savename", "无类型" + run), "f_file", "README", "说明" + run);
		assertTrue(page(admin, "个人文件列表模板", "&point=" + sub).contains("无类型" + run));
	}

	@Test
	public void aFileBeyondTheSpaceLeftIsRefused() throws Exception {
		// A space size of 1 is shown as 1024.0KB, that is 1,048,576 bytes, so the 1,100,000
		// one-byte characters below do not fit.
		post(page(admin, "个人空间设置模板"), "f_spacesize", "1", "action", "confirm");
		String full = folder("2", "满" + run);
		String upload = page(admin, "个人文件上传模板", "&parentid=" + full);
		String answer = admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload),
				fields("action", "confirm", "savename", "大" + run), "f_file", "big.txt", "x".repeat(1100000));
		assertTrue(answer, answer.contains("您个人空间剩余空间不够"));
		assertFalse(page(admin, "个人文件列表模板", "&point=" + full).contains("大" + run));
		// The list at point=1 shows the space setting, confirming the value just saved.
		assertTrue(page(admin, "个人文件列表模板", "&point=1").contains("<space>1024.0KB</space>"));
	}

	@Test
	public void anUploadedStylesheetChosenIsLinkedByThePages() throws Exception {
		// The upload page is addressed by its template name with parentid=0 instead of a page
		// fetched first, so both uploads post to the same URL.
		String upload = "page.jsp?templatename=" + com.syratra.WorkflowTest.encode("样式上传模板") + "&parentid=0";
		String refused = admin.postFile(upload, fields("title", "错" + run, "action", "confirm"), "f_stylesheetname",
				"s" + run + ".txt", "body {}");
		// A .txt file is refused for its extension and leaves no row, as the t_cssstyle query
		// below checks.
		assertTrue(refused, refused.contains("扩展名必须为.css"));
		admin.postFile(upload, fields("title", "蓝" + run, "f_introduction", "蓝色", "action", "confirm"),
				"f_stylesheetname", "s" + run + ".css", "body { color: blue; }");
		assertTrue(page(admin, "样式列表模板").contains("蓝" + run));
		assertEquals("", query("select id from t_cssstyle where title=?", "错" + run));
		// The accepted file is served back unchanged under css/ with its uploaded name.
		assertEquals("body { color: blue; }", admin.get("css/s" + run + ".css"));

		String form = page(admin, "个人风格模板");
		String id = find("<option value=\"(\\d+)\"[^>]*>蓝" + run + "<", form);
		// Choosing a style answers with a script that reloads the top window, and the choice is
		// stored as admin's styleid.
		assertTrue(post(form, "styleid", id, "action", "submit").contains("top.location.reload()"));
		assertEquals(id, query("select styleid from t_user where id=?", "2"));
		form = page(admin, "个人风格模板");
		assertTrue(form, form.contains("href=\"../css/s" + run + ".css\""));
		// reset_style puts admin back on style_01.css.
		post(form, "action", "reset_style");
		assertTrue(page(admin, "个人风格模板").contains("href=\"../css/style_01.css\""));
	}

	/** A new user under the organisation root, logged in with the initial password; answers his id. */
	private String newUser(WebClient client) throws Exception {
		// parentid=1 is the organisation root. The new user logs in with 000000, the f_initpass
		// that the rules test keeps in place.
		post(page(admin, "用户模板", "&parentid=1"), "name", "口" + run, "ename", "p" + run, "f_using", "是", "action", "confirm");
		LoginTest.login(client, "p" + run, "000000");
		return query("select id from t_user where ename=?", "p" + run);
	}

	private String changePassword(WebClient client, String old, String password, String affirm) throws Exception {
		return client.post("page.jsp?pagename=" + WebClient.pageName(page(client, "口令修改模板")), fields("oldpassword", old,
				"newpassword", password, "affirmpassword", affirm, "action", "confirm"));
	}

	@Test
	public void aPasswordChangedUnderTheRulesIsResetToTheDefault() throws Exception {
		// the rules form replaces the one row of rules (here with the rules the other tests rest on)
		post(page(admin, "密码规则模板"), "f_matchcase", "区分大小写", "f_minleng", "1", "f_maxleng", "20",
				"f_initpass", "000000", "parentid", "0", "action", "confirm");
		// The query helper takes a parameter, so "? is not null" with "-" is always true and reads
		// the one row of rules.
		assertEquals("区分大小写 1 20 000000", query("select f_matchcase || ' ' || f_minleng || ' ' || f_maxleng || ' ' "
				+ "|| f_initpass from t_setpassrule where ? is not null", "-"));

		WebClient user = new WebClient();
		String id = newUser(user);
		assertTrue(page(user, "口令修改模板").contains("<minleng>1</minleng>"));
		assertTrue(changePassword(user, "000000", "Pass" + run, "Pass" + run).contains("提交成功"));
		assertEquals("Pass" + run, query("select password from t_user where id=?", id));

		String reset = page(admin, "密码恢复模板");
		// The reset page's tree takes the ticked user id in its aN_result field, and reallysubmit
		// confirms the reset back to the initial password.
		assertTrue(post(reset, find("check\\(this,'(a\\d+_result)'\\)", reset), id, "reallysubmit", "reall").contains("恢复成功"));
		assertEquals("000000", query("select password from t_user where id=?", id));
	}

	@Test
	public void withoutCaseTheOldPasswordIsTakenInAnyCase() throws Exception {
		String rules = page(admin, "密码规则模板");
		try {
			post(rules, "f_matchcase", "不区分大小写", "f_minleng", "1", "f_maxleng", "20", "f_initpass", "000000",
					"parentid", "0", "action", "confirm");
			WebClient user = new WebClient();
			String id = newUser(user);
			assertTrue(changePassword(user, "000000", "Abc" + run, "Abc" + run).contains("提交成功"));
			// Without case matching the password is stored upper-cased, so the old password given
			// in lower case below still matches.
			assertEquals(("Abc" + run).toUpperCase(), query("select password from t_user where id=?", id));
			String answer = changePassword(user, "abc" + run, "x" + run, "x" + run);
			assertFalse(answer, answer.contains("原口令错误"));
			assertEquals(("x" + run).toUpperCase(), query("select password from t_user where id=?", id));
		} finally {
			post(page(admin, "密码规则模板"), "f_matchcase", "区分大小写", "f_minleng", "1", "f_maxleng", "20",
					"f_initpass", "000000", "parentid", "0", "action", "confirm");
		}
	}

	@Test
	public void aPasswordBreakingARuleIsRefused() throws Exception {
		WebClient user = new WebClient();
		String id = newUser(user);
		// Each change breaks one rule: a wrong old password, 21 characters against a maximum of
		// 20, and a confirmation that differs. The password must stay 000000 after all three.
		assertTrue(changePassword(user, "111111", "new" + run, "new" + run).contains("原口令错误"));
		assertTrue(changePassword(user, "000000", "x".repeat(21), "x".repeat(21)).contains("新口令长度不符合要求"));
		assertTrue(changePassword(user, "000000", "new" + run, "other").contains("与新口令不相同"));
		assertEquals("000000", query("select password from t_user where id=?", id));
	}

	@Test
	public void theOnlineUsersWithTheDateTheUserThePlaceAndTheCounter() throws Exception {
		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		page(zhang, "主页面显示模板");
		if (!page(admin, "个人文件夹树模板").matches("(?s).*point=\\d+.*"))
			folder("2", "个人文件柜");
		String sub = folder(find("point=(\\d+)", page(admin, "个人文件夹树模板")), "位" + run);
		// Entity "1" is the organisation root, whose onlineusernumbers attribute counts visits to
		// the online-users page; a missing value counts as 0, so one visit makes 1.
		com.syratra.Entity department = (com.syratra.Entity) com.syratra.EntityManager.getInstance().getObject("1");
		Object before = department.getAttributes().get("onlineusernumbers");

		// The point is a cabinet subfolder, and the page shows it as the place, as the path from
		// 系统管理员 down to 位+run.
		String online = page(admin, "在线用户模板", "&point=" + sub + "&subsystem=" + com.syratra.WorkflowTest.encode("本单位"));
		assertTrue(online, online.contains("<context>张三</context>") && online.contains("<context>系统管理员</context>"));
		assertTrue(online, online.contains("<span type=\"loguser\">系统管理员</span>"));
		assertTrue(online, online.contains(java.time.LocalDate.now().getYear() + "年"));
		assertTrue(online, find("<span name=\"f_parentname\">([^<]*)</span>", online).matches("系统管理员 &gt; .* &gt; 位" + run));
		assertEquals(before == null ? 1 : Integer.parseInt(before.toString()) + 1,
				Integer.parseInt(department.getAttributes().get("onlineusernumbers").toString()));
	}

	/** Ticks the leaves given on a selection tree and submits it. */
	private static String tick(WebClient client, String tree, String ids) throws Exception {
		return client.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(find("check\\(this,'(a\\d+_result)'\\)", tree), ids, "reallysubmit", "reall"));
	}

	/** Sets the order of the rows named on a 默认栏目排序模板 or 默认工具排序模板 page, each given with its number. */
	private void order(String template, String... nameAndNumber) throws Exception {
		String list = page(admin, template);
		// Pairs of name and number become pairs of row input name and number, followed by
		// action=serialnumber. For example, 今日日程,2,待办事宜,1 becomes id1,2,id2,1,action,serialnumber.
		String[] values = new String[nameAndNumber.length + 2];
		for (int i = 0; i < nameAndNumber.length; i += 2) {
			values[i] = find("<input name=\"(\\d+)\"[^>]*></td><td type=\"td\">" + nameAndNumber[i] + "<", list);
			values[i + 1] = nameAndNumber[i + 1];
		}
		values[nameAndNumber.length] = "action";
		values[nameAndNumber.length + 1] = "serialnumber";
		assertTrue(post(list, values).contains("设置成功"));
	}

	@Test
	public void theDefaultDesktopColumnsShowInTheirOrderToAUserWithoutHisOwn() throws Exception {
		String columns = page(admin, "默认桌面设置模板");
		assertFalse(columns, columns.contains(">功能栏目</a>")); // the frame of a function's column is no column
		// Ticking 今日日程 and 待办事宜 in the default desktop tree makes them the default columns;
		// ordering then puts 待办事宜 first.
		tick(admin, columns, "今日日程,待办事宜");
		order("默认栏目排序模板", "今日日程", "2", "待办事宜", "1");

		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		String desktop = page(zhang, "我的桌面模板");
		int todo = desktop.indexOf("columnname=\"待办事宜\"");
		assertTrue(desktop, todo > 0 && todo < desktop.indexOf("columnname=\"今日日程\""));
		// The 待办事宜 column is drawn with the work-item list model.
		assertTrue(desktop, desktop.contains("model=\"com.syratra.workflow.perform.WorkItemListModel\""));
	}

	/** Adds a function opening a page, with the icon given, under the parent; answers its id. */
	private String function(String parent, String name, String icon) throws Exception {
		// Each function opens 样式列表模板 and carries the icon given; its id is read back by its unique
		// name.
		post(page(admin, "功能维护模板", "&parentid=" + parent), "action", "confirm", "name", name, "link", "page.jsp?templatename=样式列表模板",
				"f_icon", icon, "resourcetype", "function");
		return query("select id from t_function where name=?", name);
	}

	/** The tree of selectdefaulttool, where 默认工具栏设置模板 submits itself. */
	private String defaultToolTree() throws Exception {
		// The tree is fetched from the form's action URL, with &amp; unescaped so that the client
		// gets a usable query string.
		return admin.get(find("action=\"(page\\.jsp\\?templatename=selectdefaulttool&amp;compid=\\d+)\"",
				page(admin, "默认工具栏设置模板")).replace("&amp;", "&"));
	}

	@Test
	public void theDefaultToolButtonsShowToAUserWithoutHisOwnAndHisOwnReplaceThem() throws Exception {
		// functions added under 系统功能 show in selectdefaulttool and selecttool
		String mail = function("10", "邮件" + run, "fc_mail");
		String note = function("10", "便笺" + run, "fc_note");
		tick(admin, defaultToolTree(), mail + "," + note);
		String tree = defaultToolTree();
		assertTrue(tree, tree.contains("checked name=\"" + mail + "\"") && tree.contains("checked name=\"" + note + "\""));
		// 便笺 gets 1 and 邮件 gets 2, so a user without his own bar sees 便笺 first.
		order("默认工具排序模板", "邮件" + run, "2", "便笺" + run, "1");

		WebClient user = new WebClient();
		newUser(user);
		assertTrue(page(user, "个人文件夹树模板").contains("<title>个人文件柜</title>")); // he has no folder yet
		String desktop = page(user, "我的桌面模板");
		int first = desktop.indexOf("title=\"便笺" + run + "\"");
		assertTrue(desktop, first > 0 && first < desktop.indexOf("title=\"邮件" + run + "\""));
		// The icon fc_note is drawn as images/fc_note.gif.
		assertTrue(desktop, desktop.contains("src=\"images/fc_note.gif\""));

		// his own bar starts as a copy of the defaults; a tick in selecttool takes a button off it
		String tools = page(user, "工具栏设置模板");
		assertTrue(tools, tools.contains(">邮件" + run + "</a>"));
		tick(user, tools, mail);
		desktop = page(user, "我的桌面模板");
		assertTrue(desktop, desktop.contains("title=\"便笺" + run + "\"") && !desktop.contains("title=\"邮件" + run + "\""));
		// Only the new user's own bar lost 邮件; admin's desktop still shows it.
		assertTrue(page(admin, "我的桌面模板").contains("title=\"邮件" + run + "\""));
	}
}
