/*
 * Drives the function pages with a logged-in administrator's WebClient and checks both the
 * returned HTML and the database rows read with query. Each test builds its own functions,
 * departments, users and roles, with every name suffixed by run so that a lookup by name finds
 * only that test's row. Functions are made in two ways. addFunction posts the maintenance form and
 * reads the new id back by name. function writes a t_function row directly and registers it in the
 * EntityManager and under its parent, so pages that read the in-memory tree see it. Tree forms are
 * posted by finding the check(this,'...') field name in the rendered page and sending the chosen
 * id with reallysubmit.
 */
package com.syratra.user;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.adapter.UserPagesTest.add;
import static com.syratra.adapter.UserPagesTest.department;
import static com.syratra.adapter.UserPagesTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.LoginTest;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;
import com.syratra.resource.BasicResource;
import com.syratra.WebClient;
import com.syratra.WorkflowTest;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** Functions per role, the main page's function tree and the function table, through the pages. */
public class FunctionPagesTest {
	/**
	 * Base-36 form of nanoTime (35 would become "z"), appended to every name this instance creates
	 * so its rows stay apart from those of other runs in the same database.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	/**
	 * Runs before each test, so every test gets a fresh admin session; start() is called before
	 * any client is made.
	 */
	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	@Test
	public void aRoleIsGrantedTheFunctionsTickedAndASecondTickTakesOneBack() throws Exception {
		String leave = addFunction("10", "请假" + run, "请假流程");
		Role role = add(department("部门" + run), new Role(), "name", "角色" + run, "resourcetype", "role");
		String tree = page(admin, "角色功能授权模板", "&roleid=" + role.getID());
		// The tree renders the function as an input named by its id, and its onclick carries the
		// name of the result field; capturing that name lets the post tick exactly this function.
		String result = find("name=\"" + leave + "\" onclick=\"check\\(this,'(a\\d+_result)'\\)\"", tree);
		// Posting the function id into the result field with reallysubmit toggles the grant, so
		// the identical post below takes it back.
		String granted = admin.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(result, leave, "reallysubmit", "reall"));
		assertTrue(granted, granted.contains("checked name=\"" + leave + "\""));
		// The grant is checked in t_function_role as well as in the rendered tick.
		assertEquals(leave, query("select function_id from t_function_role where role_id=?", role.getID()));

		String revoked = admin.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(result, leave, "reallysubmit", "reall"));
		assertFalse(revoked, revoked.contains("checked name=\"" + leave + "\""));
		// After the second tick the test expects query to yield an empty string, so no
		// t_function_role row is left for the role.
		assertEquals("", query("select function_id from t_function_role where role_id=?", role.getID()));
	}

	/** Adds a function under the given one with 功能维护模板; answers its id. */
	private String addFunction(String parentId, String name, String link) throws Exception {
		// The form is opened first because the post needs its page name and the value of its
		// hidden resourcetype field.
		String form = page(admin, "功能维护模板", "&parentid=" + parentId);
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "name", name, "link", link,
				"resourcetype", find("name=\"resourcetype\" type=\"hidden\" value=\"(\\w*)\"", form)));
		// The id is read back by name, which is unique to this run because of the run suffix.
		return query("select id from t_function where name=?", name);
	}

	@Test
	public void theMainPageTreeShowsAUserWithARoleTheFunctionsHeHoldsARightOn() throws Exception {
		String office = addFunction("10", "办公" + run, "");
		String leave = addFunction(office, "请假" + run, "请假流程");
		Organization department = department("部门" + run);
		User user = user(department, "t" + run);
		// This grants the user a right on leave directly, not through a role, and the first check
		// below shows that this alone does not put it in the main page tree.
		String grant = page(admin, "功能授权模板", "&id=" + user.getID());
		admin.post("page.jsp?pagename=" + WebClient.pageName(grant),
				fields(find("check\\(this,'(a\\d+_result)'\\)", grant), leave, "reallysubmit", "reall"));
		WebClient client = new WebClient();
		LoginTest.login(client, "t" + run, "pw");
		assertFalse(page(client, "主页面功能树模板").contains("请假" + run));

		// Only after the user joins a role does the tree list the function.
		add(department, new Role(), "name", "角色" + run, "resourcetype", "role").addUser(user);
		String tree = page(client, "主页面功能树模板");
		// The point_ field selects the node to expand, so "10" (the same parent id used for
		// addFunction) and then office are posted in turn to open the path down to leave.
		String point = find("name=\"(point_\\d+)\"", tree);
		client.post("page.jsp?pagename=" + WebClient.pageName(tree), fields(point, "10"));
		tree = client.post("page.jsp?pagename=" + WebClient.pageName(tree), fields(point, office));
		assertTrue(tree, tree.contains(">系统功能</a>") && tree.contains(">办公" + run + "</a>"));
		assertTrue(tree, tree.contains("window.open('startProcess.jsp?processName=请假流程&amp;window=mainright', '_blank')\" type=\"nodelink\">请假" + run));
	}

	@Test
	public void theFunctionTableListsTheChildrenOfAFunctionAndOpensEachForEditing() throws Exception {
		String office = addFunction("10", "办公" + run, "");
		String leave = addFunction(office, "请假" + run, "请假流程");
		page(admin, "功能维护模板", "&parentid=" + office);
		// Merely opening 功能维护模板 for a parent must save nothing: office still has exactly one
		// child, leave, with resourcetype function.
		assertEquals("opened, not saved", leave + " function", query("select id || ' ' || resourcetype from t_function where parentid=?", office));
		String table = page(admin, "功能列表模板", "&point=" + office);
		assertTrue(table, table.contains("<td type=\"td\">请假" + run + "</td>"));
		// The edit link in the table carries &amp; and the template name unencoded, so both are
		// undone and the name is URL-encoded again before the GET.
		String form = admin.get(find("window.open\\('(page\\.jsp\\?templatename=功能维护模板&amp;id=\\d+)'\\)", table)
				.replace("&amp;", "&").replace("功能维护模板", WorkflowTest.encode("功能维护模板")));
		assertTrue(form, form.contains("value=\"请假" + run + "\""));
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("name", "休假" + run, "link", "请假流程"));
		assertEquals("休假" + run, query("select name from t_function where id=?", leave));
	}

	/** A function row under the parent, entered into the entity manager as the start loads one. */
	private static Function function(BasicResource parent, String name, String type, String link) throws Exception {
		// The id comes from SequenceFind.getID() because the row is inserted directly, without
		// going through the form.
		Hashtable<String, String> row = new Hashtable<>(fields("id", Integer.toString(SequenceFind.getID()),
				"name", name, "parentid", parent.getID(), "resourcetype", type, "link", link));
		DBTools.insert("t_function", row);
		Function function = new Function(row);
		// Without the EntityManager entry and the addChild call, pages that read the in-memory
		// tree would not see the row.
		EntityManager.getInstance().add(function);
		parent.addChild(function);
		return function;
	}

	/** The node of type functiontree under the organisation root, which the schema makes. */
	public static BasicResource functionTree() throws Exception {
		WebClient.start();
		// Takes the first child of type functiontree; get(0) throws if the root has none.
		return (BasicResource) ((BasicResource) EntityManager.getInstance().getRoot()).getChildrenByType("functiontree").get(0);
	}

	@Test
	public void theTopNavigationShowsTheFunctionsAPolicyGivesUnderTheFunctionTree() throws Exception {
		BasicResource tree = functionTree();
		Function top = function(tree, "公文", "function", "");
		function(top, "请假" + run, "function", "startProcess.jsp?processName=请假流程");
		User user = user(department("部门" + run), "n" + run);
		// Saves a policy for the user with point top, with inheritance off and empty selections;
		// the navigation below must then list top and its child.
		String form = page(admin, "授权策略模板", "&resourceid=" + user.getID() + "&point=" + top.getID());
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "isinherit", "否",
				"isinherit2", "是", "resourceselected", "", "byresourceselected", ""));

		WebClient client = new WebClient();
		LoginTest.login(client, "n" + run, "pw");
		String nav = page(client, "顶部功能模板");
		assertTrue(nav, nav.contains("value='" + top.getID() + "';document.forms[0].submit()\" type=\"link\">公文</span>"));
		assertTrue(nav, nav.contains("window.open('startProcess.jsp?processName=请假流程', 'right')\">请假" + run + "</a>"));
	}

	@Test
	public void theFunctionTreeShowsTheFunctionsAUsersRolesHoldARightOnUnderTheFunctionTree() throws Exception {
		BasicResource tree = functionTree();
		Function top = function(tree, "公文" + run, "function", "");
		Function leave = function(top, "请假" + run, "function", "startProcess.jsp?processName=请假流程");
		Organization department = department("部门" + run);
		User user = user(department, "v" + run);
		Role role = add(department, new Role(), "name", "角色" + run, "resourcetype", "role");
		role.addUser(user);
		// The role holds a right on leave only, not on top, yet the tree still shows top as the
		// path to leave.
		role.addRightByResource(leave);

		WebClient client = new WebClient();
		LoginTest.login(client, "v" + run, "pw");
		String page = page(client, "功能树模板");
		assertTrue(page, page.contains(">公文" + run + "</a>") && page.contains("功能列表模板&amp;point=" + leave.getID()
				+ "', 'right')\" type=\"nodelink\">请假" + run + "</a>"));
		// The menu template does not list the function, even though the tree does.
		String menu = page(client, "功能菜单模板");
		assertFalse(menu, menu.contains("请假" + run));
	}
}
