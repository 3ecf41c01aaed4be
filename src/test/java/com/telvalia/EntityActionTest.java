/*
 * Exercises customer, contract, contact, notice, workflow and paging pages as admin over HTTP.
 * Each test opens a template page with page, then posts its fields back to page.jsp under the page
 * name the form carries. It checks both the answered HTML and the rows read with query, which
 * joins the columns of a row with a space and the rows with a newline. The run suffix keeps each
 * test's names, titles and codes apart from earlier runs, so lookups by them find only this run's
 * rows. login runs before every test.
 */
package com.telvalia;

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

import com.syratra.LoginTest;
import com.syratra.WebClient;
import com.syratra.user.Organization;

import org.junit.Before;
import org.junit.Test;

/** Picking, searching and creating customers in a form, and the actions run on form events. */
public class EntityActionTest {
	/**
	 * A base-36 nanoTime; JUnit 4 builds a new instance per test, so every test gets its own
	 * suffix.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		// Started before the first WebClient is made.
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Saves a customer with 客户模板; answers what the save answered. */
	private String customer(String name, String code) throws Exception {
		String form = page(admin, "客户模板", "&parentid=0");
		// Every field of the form is posted, the empty ones as empty strings.
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("name", name, "f_code", code, "f_phone", "", "f_lastcontract", "", "action", "confirm"));
	}

	@Test
	public void aCustomerPickedInThePickerIsWrittenBackIntoTheContractAndSavedWithIt() throws Exception {
		customer("甲" + run, "A" + run);
		customer("乙" + run, "Z" + run);
		String id = query("select id from t_kehu where f_code=?", "A" + run);
		String contract = page(admin, "合同模板", "&parentid=0");
		// compid from the contract ties the picker to that form's field; the code filter shows 甲
		// and leaves out 乙.
		String picker = page(admin, "客户选择模板", "&compid=" + find("compid=(\\d+)", contract), "&code=A" + run);
		assertTrue(picker, picker.contains("甲" + run));
		assertFalse(picker, picker.contains("乙" + run));
		// The pick posts the customer's id under the result field the picker names, with action
		// select.
		admin.post("page.jsp?pagename=" + WebClient.pageName(picker),
				fields(find("name=\"(resultdarpent_\\d+)\"", picker), id, "action", "select"));

		String pagename = "page.jsp?pagename=" + WebClient.pageName(contract);
		// Fetching the contract page again by its name shows the picked name, so the pick is kept
		// on the server for that page.
		String filled = admin.get(pagename);
		assertTrue(filled, filled.contains("value=\"甲" + run + "\""));
		admin.post(pagename, fields("title", "合同" + run, "f_kehuname", "甲" + run, "f_kehuid", id, "f_phone", "555" + run,
				"f_code", "", "name", "", "action", "confirm"));
		// query joins the two columns with a space.
		assertEquals(id + " 甲" + run, query("select f_kehuid, f_kehuname from t_hetong where title=?", "合同" + run));
		// SQLAction and WriteReturnValueAction write the contract's name and phone into the customer
		assertEquals("合同" + run + " 555" + run, query("select f_lastcontract, f_phone from t_kehu where id=?", id));
	}

	@Test
	public void theContractFormCreatesACustomerAndFindsItByItsCode() throws Exception {
		String contract = page(admin, "合同模板", "&parentid=0");
		String created = admin.post("page.jsp?pagename=" + WebClient.pageName(contract),
				fields("f_code", "N" + run, "name", "新" + run, "action", "newkehu"));
		String id = query("select id from t_kehu where f_code=?", "N" + run);
		assertEquals("新" + run, query("select name from t_kehu where id=?", id));
		// The answered contract carries the new customer's id in its hidden f_kehuid.
		assertTrue(created, created.contains("name=\"f_kehuid\" source=\"f_kehu\" sourcename=\"id\" type=\"hidden\" value=\""
				+ id + "\""));
		assertTrue(created, created.contains("value=\"新" + run + "\""));
		// the contract saves with the new customer, stored where 客户模板 stores one
		admin.post("page.jsp?pagename=" + WebClient.pageName(contract), fields("title", "合同" + run, "f_kehuname",
				"新" + run, "f_kehuid", id, "f_phone", "777" + run, "f_code", "N" + run, "name", "新" + run, "action", "confirm"));
		assertEquals(id, query("select f_kehuid from t_hetong where title=?", "合同" + run));
		// tablename, parentid and f_phone joined with spaces: the row holds t_kehu, parent 0 and
		// the phone saved with the contract.
		assertEquals("t_kehu 0 777" + run, query("select tablename, parentid, f_phone from t_kehu where id=?", id));

		String saved = customer("乙" + run, "B" + run);
		String second = query("select id from t_kehu where f_code=?", "B" + run);
		// The save answers an onload alert carrying the new customer's id.
		assertTrue(saved, onload(saved).contains("alert('客户" + second + "已保存')"));
		// 新建合同 (ParentIDTransmitButton) opens 合同模板 under the customer
		assertTrue(saved, saved.contains("&amp;parentid=" + second + "')"));
	}

	@Test
	public void aDuplicateCodeIsRefusedAndAnUnknownCodeIsNotFound() throws Exception {
		customer("丙" + run, "D" + run);
		// Action checkcode alerts on a code already stored and stays silent on an unknown one.
		assertTrue(onload(checkCode("D" + run)).contains("alert('客户编号已存在')"));
		assertFalse(onload(checkCode("E" + run)).contains("alert('客户编号已存在')"));

		String contract = page(admin, "合同模板", "&parentid=0");
		String missing = admin.post("page.jsp?pagename=" + WebClient.pageName(contract),
				fields("f_code", "X" + run, "action", "findkehu"));
		// Action findkehu with an unknown code alerts and leaves the customer name empty.
		assertTrue(missing, onload(missing).contains("alert('没有找到对象')"));
		assertTrue(missing, missing.contains("name=\"f_kehuname\" source=\"f_kehu\" sourcename=\"name\" type=\"text\" value=\"\""));
	}

	@Test
	public void aContactFindsItsCustomerAndDepartmentAndGathersItsValues() throws Exception {
		admin.post("page.jsp?pagename=" + WebClient.pageName(page(admin, "客户模板", "&parentid=0")),
				fields("name", "戊" + run, "f_code", "W" + run, "f_phone", "777" + run, "action", "confirm"));
		String id = query("select id from t_kehu where f_code=?", "W" + run);
		// FirstManagerFinder (from the parent), MultiattributeCompoundingFinder (from the request), ResourceEntityFinder
		String form = page(admin, "联系人模板", "&parentid=" + id, "&code=W" + run);
		// The hidden f_kehuid is filled from its query on the parent id, so it shows the customer
		// given as parentid.
		assertTrue(form, form.contains("name=\"f_kehuid\" query=\"select id from t_kehu where id='`PARENTID`'\" source=\"source\" sourcename=\"id\" sourcetype=\"kehu\" type=\"hidden\" value=\"" + id + "\""));
		assertTrue(form, form.contains("name=\"f_jieshao\" source=\"source\" sourcename=\"name\" type=\"text\" value=\"戊" + run + "\""));
		// f_jieshao shows the customer's name and f_dept shows 本单位, though the request sent
		// neither.
		assertTrue(form, form.contains("name=\"f_dept\" source=\"source\" sourcename=\"name\" type=\"text\" value=\"本单位\""));
		// 保存并新建 keeps only the gathered 来源 (<propertyGather>); the others are gathered after the save (<otherproperty>)
		String pagename = "page.jsp?pagename=" + WebClient.pageName(form);
		String next = admin.post(pagename, fields("name", "甲" + run, "f_mobile", "139", "f_phone", "", "f_laiyuan", "展会" + run,
				"f_kehuid", id, "action", "next"));
		// The saved row holds the found customer, department and name, though the post did not
		// send f_dept or f_jieshao.
		assertEquals(id + " 本单位 戊" + run, query("select f_kehuid, f_dept, f_jieshao from t_lianxiren where name=?", "甲" + run));
		assertTrue(next, next.contains("name=\"f_laiyuan\" type=\"text\" value=\"展会" + run + "\""));
		// The next form keeps the posted 来源 and clears name.
		assertTrue(next, next.contains("name=\"name\" type=\"text\" value=\"\""));
		String saved = admin.post(pagename, fields("name", "乙" + run, "f_mobile", "", "f_phone", "555", "f_laiyuan", "展会" + run,
				"f_kehuid", id, "action", "confirm"));
		assertEquals("展会" + run, query("select f_laiyuan from t_lianxiren where name=?", "乙" + run));
		// After the save, f_contact shows the contact's own phone and f_kehuphone shows the
		// customer's phone.
		assertTrue(saved, saved.contains("name=\"f_contact\" readonly type=\"text\" value=\"555\""));
		assertTrue(saved, saved.contains("name=\"f_kehuphone\" readonly type=\"text\" value=\"777" + run + "\""));
	}

	@Test
	public void theSubsidiariesPickedForACustomerAreListedAndSavedUnderIt() throws Exception {
		customer("子" + run, "S" + run);
		String selfid = query("select selfid from t_kehu where f_code=?", "S" + run);
		String form = page(admin, "客户模板", "&parentid=0");
		// The compid comes from the link carrying ids, the subsidiaries picker, not from the first
		// compid on the page.
		String picker = page(admin, "客户选择模板", "&compid=" + find("compid=(\\d+)&amp;ids", form), "&code=S" + run);
		admin.post("page.jsp?pagename=" + WebClient.pageName(picker), fields(find("name=\"(resultdarpent_\\d+)\"", picker),
				query("select id from t_kehu where f_code=?", "S" + run), "action", "select"));
		String pagename = "page.jsp?pagename=" + WebClient.pageName(form);
		String shown = admin.get(pagename);
		assertTrue(shown, shown.contains("<td type=\"td\">S" + run + "</td>"));
		// The link now carries the picked customer's selfid.
		assertTrue(shown, shown.contains("&amp;ids=" + selfid + "')"));
		admin.post(pagename, fields("name", "总" + run, "f_code", "T" + run, "f_phone", "", "f_xiashu", "0", "action", "confirm"));
		String parent = query("select id from t_kehu where f_code=?", "T" + run);
		// The picked customer now sits under the new one with f_xiashu 1, though the parent was
		// posted with f_xiashu 0.
		assertEquals("S" + run + " 1", query("select f_code, f_xiashu from t_kehu where parentid=?", parent));
	}

	private static String onload(String html) {
		// Answers the body's onload attribute, where the pages put their alerts and next steps.
		return find("<body onload=\"([^\"]*)\"", html);
	}

	/** Posts 检查编号 on a new 客户模板 with the code. */
	private String checkCode(String code) throws Exception {
		String form = page(admin, "客户模板", "&parentid=0");
		// The name is fixed; only the code varies.
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("name", "丁", "f_code", code, "action", "checkcode"));
	}

	@Test
	public void theSealLoginKeepsOneSessionRowPerUserStartedNowInSeconds() throws Exception {
		String first = sealLogin();
		String second = sealLogin();
		// Each seal login starts a new session id.
		assertFalse(first.equals(second));
		// With two rows, query would answer both ids on separate lines; equality with the second
		// shows the first row was replaced.
		assertEquals(second, query("select session_id from aip_session where my_user_id=?", "3"));
		long start = Long.parseLong(query("select cast(start_time as char) from aip_session where my_user_id=?", "3"));
		// The start time is stored in seconds: it lies within 600 seconds of now divided by 1000.
		assertTrue(start + "", Math.abs(System.currentTimeMillis() / 1000 - start) < 600);
	}

	@Test
	public void aNoticeIsReceivedByEveryoneOfTheDepartmentButTheOneLeftOut() throws Exception {
		String form = page(admin, "通知模板", "&parentid=0");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("title", "通知" + run, "f_dept", "1", "f_except", "3", "action", "confirm"));
		// User 2 gets a row carrying its user name, and user 3 gets none.
		assertEquals("系统管理员", query("select f_username from t_tongzhisj where title=? and f_userid='2'", "通知" + run));
		assertEquals("0", query("select count(*) from t_tongzhisj where title=? and f_userid='3'", "通知" + run));
	}

	@Test
	public void aWorkItemGoesOnOnlyOnceItsRequiredFieldsAreFilled() throws Exception {
		String starting = admin.get("startProcess.jsp?processName=" + encode("外出流程"));
		// The start page escapes its form action as HTML; &amp; is turned back into & before
		// posting.
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		assertTrue(form, form.contains("check('submit','7606')"));
		String pagename = "page.jsp?pagename=" + find("form action=\"page.jsp\\?pagename=(\\d+)", form);
		// Action verify runs the required-field check before otheraction submit.
		String refused = admin.post(pagename, fields("title", "", "f_place", "北京", "action", "verify",
				"otheraction", "submit", "defineids", "7606"));
		// An empty title is refused with the onload alert, and submit does not run.
		assertEquals("window.scrollTo(0, 0);alert('标题不能为空.');", onload(refused));
		String checked = admin.post(pagename, fields("title", "外出" + run, "f_place", "北京", "action", "verify",
				"otheraction", "submit", "defineids", "7606"));
		// With the title filled, onload goes on to nextStep for the same activity definition.
		assertTrue(checked, onload(checked).contains("nextButtonDisabled();setAction('submit');nextStep('activityDefID=7606')"));
	}

	@Test
	public void aChangeAfterTheProcessEndsIsWrittenIntoTheFormsThatShowedTheApplication() throws Exception {
		String starting = admin.get("startProcess.jsp?processName=" + encode("出差流程"));
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		choose(admin, submit(admin, form, "提交", "title", "出差" + run, "f_place", "北京"), "3");
		String first = find("activityID=(\\d+)", form);
		// The approval is the activity instance whose foreactivityid is the first activity.
		String approval = query("select id from activityins where foreactivityid=?", first);
		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		// 审批 shows 目的地 from the application filled before it (ForeEntityFinder)
		String opened = zhang.get("startActivity.jsp?activityID=" + approval);
		assertTrue(opened, opened.contains("<td>目的地</td><td>北京</td>"));
		// zhangsan's 同意 ends the process, as the 结束 state below shows.
		submit(zhang, opened, "同意", "f_opinion", "准" + run);
		String process = query("select processid from activityins where id=?", first);
		assertEquals("结束", query("select state from processins where id=?", process));

		String change = page(admin, "出差变更模板", "&parentid=0");
		admin.post("page.jsp?pagename=" + WebClient.pageName(change),
				fields("processid", process, "f_place", "上海", "action", "confirm"));
		// The approval's row, found by its opinion, gets 上海, while the application keeps 北京.
		assertEquals("上海", query("select f_place from T_CHUCHAISP where f_opinion=?", "准" + run));
		assertEquals("北京", query("select f_place from T_CHUCHAI where title=?", "出差" + run));
	}

	@Test
	public void theUsersArePagedTwoAPageInTheOrderOfTheirIds() throws Exception {
		// A new department with two users makes sure the database has at least four.
		Organization department = department("部门" + run); // two pages of users even on a new database
		user(department, "p" + run);
		user(department, "q" + run);
		// The inner order by runs before rownum, so this answers the four lowest ids, one per
		// line.
		String[] ids = query("select id from (select id from t_user order by id) where rownum <= ?", "4").split("\n");
		String first = page(admin, "分页查询模板");
		// Posts page 2 under the field the page names as <n>.pagenumber.
		String second = admin.post("page.jsp?pagename=" + WebClient.pageName(first),
				fields(find("name=\"(\\d+\\.pagenumber)\"", first), "2"));
		for (int i = 0; i < 4; i++) {
			String row = "<td type=\"td\">" + ids[i] + "</td><td type=\"td\">" + query("select name from t_user where id=?", ids[i]);
			// Whitespace between tags is dropped before matching; ids 0 and 1 must be on page one,
			// and ids 2 and 3 on page two.
			assertTrue(row, (i < 2 ? first : second).replaceAll(">\\s+<", "><").contains(row));
		}
	}

	@Test
	public void aSavedContactOpensTheContractOfItsCustomer() throws Exception {
		customer("己" + run, "J" + run);
		String id = query("select id from t_kehu where f_code=?", "J" + run);
		// The contract is saved under the customer through parentid, with empty customer fields.
		admin.post("page.jsp?pagename=" + WebClient.pageName(page(admin, "合同模板", "&parentid=" + id)),
				fields("title", "合同" + run, "f_kehuname", "", "f_kehuid", "", "f_phone", "", "f_code", "", "name", "", "action", "confirm"));
		admin.post("page.jsp?pagename=" + WebClient.pageName(page(admin, "联系人模板", "&parentid=" + id)),
				fields("name", "丙" + run, "f_mobile", "1", "f_phone", "", "f_laiyuan", "", "f_kehuid", id, "action", "confirm"));
		String shown = page(admin, "联系人查看模板", "&id=" + query("select id from t_lianxiren where name=?", "丙" + run));
		// LinkedTableSearchButton: the first contract under the contact's customer
		assertTrue(shown, shown.contains("&amp;id=" + query("select id from t_hetong where title=?", "合同" + run) + "')"));

		// a contact of a customer without a contract opens too
		customer("庚" + run, "G" + run);
		String other = query("select id from t_kehu where f_code=?", "G" + run);
		admin.post("page.jsp?pagename=" + WebClient.pageName(page(admin, "联系人模板", "&parentid=" + other)),
				fields("name", "丁" + run, "f_mobile", "1", "f_phone", "", "f_laiyuan", "", "f_kehuid", other, "action", "confirm"));
		shown = page(admin, "联系人查看模板", "&id=" + query("select id from t_lianxiren where name=?", "丁" + run));
		assertTrue(shown, shown.contains("丁" + run));
	}

	/** Logs zhangsan in through 电子印章登录模板; answers his e-seal session id. */
	private String sealLogin() throws Exception {
		// A fresh client each time, so each login gets its own session.
		WebClient client = new WebClient();
		String form = page(client, "电子印章登录模板");
		client.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("loginUser", "zhangsan", "password", "zhangsan", "authenticationModel", "simple"));
		return query("select session_id from aip_session where my_user_id=?", "3");
	}
}
