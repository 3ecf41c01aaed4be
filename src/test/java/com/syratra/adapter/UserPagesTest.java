/*
 * Builds throwaway departments and users through the entity classes, then exercises pages as admin
 * and as those users. It covers e-key login and login statistics, per-user common phrases, the
 * performer pickers of the 选人流程 process, and the popup user picker that writes back to its opener.
 * department and user are shared with the other test classes; department calls WebClient.start()
 * before reading the root object "1". step starts a new 选人流程 each time and answers both the
 * performer page and the first activity id, so each send can be followed by a look at the item
 * created after it.
 */
package com.syratra.adapter;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.next;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.WorkflowTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.LoginTest;
import com.syratra.WebClient;
import com.syratra.resource.BasicResource;
import com.syratra.user.Organization;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Common phrases, login statistics and user lists, and the user and role pickers, through the pages. */
public class UserPagesTest {
	/**
	 * nanoTime in base 36 keeps department, user and phrase names unique to this instance.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);

	/**
	 * A new client per call means a separate session, logged in before it is returned.
	 */
	static WebClient login(String name, String password) throws Exception {
		WebClient client = new WebClient();
		LoginTest.login(client, name, password);
		return client;
	}

	/** A new resource under the parent, as the organisation pages add one. */
	public static <T extends BasicResource> T add(BasicResource parent, T child, String... attributes) throws Exception {
		// attributes is read as name and value pairs, so it must hold an even number of strings.
		for (int i = 0; i < attributes.length; i += 2)
			child.getAttributes().put(attributes[i], attributes[i + 1]);
		// parentid is set after the pairs, so it wins over one passed among them; the child is
		// inserted before it is linked to its parent.
		child.getAttributes().put("parentid", parent.getID());
		child.insert();
		parent.addChild(child);
		return child;
	}

	public static User user(BasicResource department, String ename) throws Exception {
		// Each test user gets the password pw and f_using 是.
		return add(department, new User(), "ename", ename, "name", "用户" + ename, "password", "pw", "f_using", "是",
				"resourcetype", "user");
	}

	public static Organization department(String name) throws Exception {
		WebClient.start();
		// Each new department goes under the object with id "1" from the entity manager.
		return add((BasicResource) EntityManager.getInstance().getObject("1"), new Organization(), "name", name,
				"resourcetype", "organization");
	}

	static String ekeyLogin(WebClient client, String name, String password, String ekeyUser) throws Exception {
		String page = page(client, "电子钥匙登录模板");
		// The e-key page must load its control from 127.0.0.1.
		assertTrue(page.contains("codebase=\"http://127.0.0.1:"));
		return client.post("page.jsp?pagename=" + WebClient.pageName(page),
				fields("loginUser", name, "password", password, "ekeyuser", ekeyUser));
	}

	@Test
	public void ekeyLoginIsCountedAndUsersOutsideARoleAreListed() throws Exception {
		Organization department = department("部门" + run);
		User member = user(department, "m" + run);
		User other = user(department, "o" + run);
		WebClient client = new WebClient();
		// A wrong password is answered with an alert; the right one, with an empty e-key user,
		// answers a form that submits itself to main.jsp.
		assertTrue(ekeyLogin(client, other.getEName(), "wrong", "").contains("alert('密码不正确')"));
		String in = ekeyLogin(client, other.getEName(), "pw", "");
		assertTrue(in.contains("document.forms[0].submit()") && in.contains("action=\"main.jsp\""));
		// Statistics for the department count one login for the user who got in and zero for the
		// member who never tried; the failed attempt does not count.
		String stat = page(login("admin", "admin"), "登录统计模板", "&point=" + department.getID());
		assertTrue(stat.contains("<td type=\"td\">用户o" + run + "</td><td type=\"td\">1</td>"));
		assertTrue(stat.contains("<td type=\"td\">用户m" + run + "</td><td type=\"td\">0</td>"));
		// an e-key user, added with the default password, gets in only with his own key
		WebClient admin = login("admin", "admin");
		String add = page(admin, "电子钥匙用户模板", "&parentid=" + department.getID());
		assertTrue(add.contains("codebase=\"http://127.0.0.1:"));
		// ekeyuser and f_using are copied from the values the add form offers, so the stored row
		// reflects the page's defaults.
		admin.post("page.jsp?pagename=" + WebClient.pageName(add), fields("action", "confirm", "ename", "k" + run,
				"name", "用户k" + run, "ekeyuser", find("name=\"ekeyuser\"[^>]*value=\"(\\w*)\"", add),
				"f_using", find("name=\"f_using\"[^>]*value=\"(.*?)\"", add), "resourcetype", "user"));
		// || joins the two columns with a space, so the defaults must be ekeyuser true and f_using
		// 是.
		assertEquals("true 是", query("select ekeyuser || ' ' || f_using from t_user where ename=?", "k" + run));
		// With the password 000000, login fails under another key name and succeeds only under the
		// account's own.
		assertTrue(ekeyLogin(new WebClient(), "k" + run, "000000", "x" + run).contains("alert('密码不正确')"));
		assertTrue(ekeyLogin(new WebClient(), "k" + run, "000000", "k" + run).contains("action=\"main.jsp\""));

		Role role = add(department, new Role(), "name", "角色" + run, "resourcetype", "role");
		// Only the member is in the role, so the role's user list offers a checkbox for the other
		// user and leaves out the member.
		role.addUser(member);
		String users = page(admin, "所有用户模板", "&id=" + role.getID());
		assertTrue(users.contains("<input name=\"" + other.getID() + "\" type=\"checkbox\">"));
		assertFalse(users.contains("用户m" + run));
	}

	@Test
	public void commonPhrasesAreAddedAndEditedPerUser() throws Exception {
		WebClient admin = login("admin", "admin");
		String phrase = "同意" + run;
		// The count for user "2" is taken before the form is opened; "2" is the user id the saved
		// phrase must carry.
		String count = query("select count(*) from signtable where userid=?", "2");
		String form = page(admin, "常用语模板", "&parentid=0");
		// Opening the form with parentid=0 must not insert a row.
		assertEquals("opened, not saved", count, query("select count(*) from signtable where userid=?", "2"));
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "content", phrase));
		String id = query("select id from signtable where content=?", phrase);
		assertEquals("2", query("select userid from signtable where id=?", id));
		assertTrue(page(admin, "常用语列表模板").contains("<td type=\"td\">" + phrase + "</td>"));
		// opening a phrase shows it and keeps it; saving changes it
		String edit = page(admin, "常用语模板", "&id=" + id);
		assertTrue(edit.contains("value=\"" + phrase + "\""));
		// Posting only the content to an opened phrase changes that row in place.
		admin.post("page.jsp?pagename=" + WebClient.pageName(edit), fields("content", "已阅" + run));
		assertEquals("已阅" + run, query("select content from signtable where id=?", id));
		// Another user's phrase list shows none of this run's phrases.
		assertFalse(page(login("zhangsan", "zhangsan"), "常用语列表模板").contains(run));
	}

	/** admin fills a new 选人流程 form (请假事由 names a performer) and takes the step; answers the performer page. */
	static String[] step(WebClient admin, String step, String reason) throws Exception {
		// Each call starts a new 选人流程 instance, so the steps tested never share a work item.
		String starting = admin.get("startProcess.jsp?processName=" + URLEncoder.encode("选人流程", StandardCharsets.UTF_8));
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		// The step name is also the title; element 0 is the page answered after the step, and
		// element 1 is the first activity id.
		return new String[] { submit(admin, form, step, "title", step, "f_reason", reason), find("activityID=(\\d+)", form) };
	}

	@Test
	public void performerPickersListTheirUsersAndSendToTheChosenOne() throws Exception {
		Organization department = department("部门" + run);
		User member = user(department, "m" + run);
		User other = user(department, "o" + run);
		((Role) EntityManager.getInstance().getObject("r1")).addUser(member);
		WebClient admin = login("admin", "admin");
		// The expected row has three cells: the department path, the role name and the member's
		// name.
		String row = "<td type=\"td\">本单位.部门" + run + "</td><td type=\"td\">审批人员</td><td type=\"td\">用户m" + run + "</td>";
		// Each of these steps lists the member but not the other user, who holds no role, and
		// sends to the member once ticked.
		for (String step : new String[] { "角色审批", "部门审批", "角色阅知" }) {
			String[] chooser = step(admin, step, "");
			assertTrue(step, chooser[0].contains(row));
			assertFalse(step, chooser[0].contains("用户o" + run));
			choose(admin, chooser[0], member.getID());
			assertEquals(step + " 开始活动 " + member.getID(), next(chooser[1]));
		}
		// the user named in the form is chosen and the page sends itself
		String[] named = step(admin, "指定人审批", "用户o" + run);
		// When the form names a user, the performer page submits itself, and choose with no ids
		// sends to that user.
		assertTrue(named[0].contains("document.forms[0].submit();reallysubmit='reall'"));
		choose(admin, named[0]);
		assertEquals("指定人审批 开始活动 " + other.getID(), next(named[1]));
		// a search by name lists the user to tick
		String[] search = step(admin, "查找审批", "");
		// A person search posted to the performer page answers a list with a tickable box for the
		// matching user.
		String found = admin.post("page.jsp?pagename=" + WebClient.pageName(search[0]),
				fields("searchtype", "personsearch", "person", "用户o" + run));
		assertTrue(found.contains("用户o" + run + "<span name=\"check\"><input choice=\"true\" name=\"" + other.getID() + "\""));
		choose(admin, found, other.getID());
		assertEquals("查找审批 开始活动 " + other.getID(), next(search[1]));
		// sending with nobody chosen is refused and keeps the work item
		String[] none = step(admin, "阅知", "");
		// An empty choice is answered with a message and no item follows the first, so next
		// answers an empty string.
		assertTrue(choose(admin, none[0]).contains("你没有选择人"));
		assertEquals("", next(none[1]));
	}

	@Test
	public void usersPickedInThePopupAreWrittenBackToTheOpeningForm() throws Exception {
		Organization department = department("部门" + run);
		User picked = user(department, "p" + run);
		WebClient admin = login("admin", "admin");
		String form = page(admin, "接收人模板");
		// compid ties the popup to the opening form, and elementname tells it which field to fill.
		String popup = page(admin, "人员选择模板", "&compid=" + find("compid=(\\d+)", form), "&elementname=f_receiver");
		assertTrue(popup.contains("<span type=\"nodelink\">用户p" + run + "</span>"));
		String chosen = admin.post("page.jsp?pagename=" + WebClient.pageName(popup),
				fields(find("name=\"(a\\d+_result)\"", popup), picked.getID(), "reallysubmit", "reall"));
		assertTrue(chosen.contains("opener.document.forms[0].submit();window.close();"));
		// The opener is reposted with both fields empty, so the name and id it shows must come
		// from what the popup stored, not from the post.
		String back = admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("f_receiver", "", "f_receiverid", ""));
		assertTrue(back.contains("name=\"f_receiver\" showresourcetype=\"user\" type=\"text\" value=\"用户p" + run + "\""));
		assertTrue(back.contains("name=\"f_receiverid\" type=\"hidden\" value=\"" + picked.getID() + "\""));
	}
}
