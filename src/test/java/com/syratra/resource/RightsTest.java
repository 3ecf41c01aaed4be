/*
 * Drives function maintenance, function rights, resource moves and authorisation policies as
 * admin, and checks the effect through the menu of a separately logged-in user, the database and
 * LicensePolicyTool. Users and departments are made directly, with a row inserted and an entity
 * registered under parentid 1, so that tests can log in as them at once. grant fetches a tree
 * template for a resource and posts one tick; the same tick both grants and revokes rights, and
 * also moves resources.
 */
package com.syratra.resource;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.LoginTest;
import com.syratra.SequenceFind;
import com.syratra.WebClient;
import com.syratra.dbtools.DBTools;
import com.syratra.user.Organization;
import com.syratra.user.User;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** Functions and menus, rights and authorisation policies, through the pages. */
public class RightsTest {
	WebClient admin;
	/**
	 * Decimal nanoTime modulo 10^6, up to six digits, used in names, enames and passwords, which
	 * lookups by name rely on being unique.
	 */
	String run = Long.toString(System.nanoTime() % 1000000);

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** A user of the root organisation, created as the user pages do: its row and its entity. */
	static User newUser(String ename) throws Exception {
		// The password equals the ename, which the tests log in with; roles are left empty and the
		// user is marked in use.
		return (User) add(new User(row(ename, "user", "t_user", "ename", ename, "password", ename, "roles", "",
				"f_using", "是", "deleted", "false")));
	}

	static Organization newDepartment(String name) throws Exception {
		return (Organization) add(new Organization(row(name, "organization", "t_organization")));
	}

	/**
	 * Fixed keys are put after the extra pairs, so they override any of the same name; the id
	 * comes from SequenceFind and parentid is always 1.
	 */
	static Hashtable<String, String> row(String name, String type, String table, String... more) throws Exception {
		Hashtable<String, String> ht = new Hashtable<>(fields(more));
		ht.put("id", Integer.toString(SequenceFind.getID()));
		ht.put("name", name);
		ht.put("parentid", "1");
		ht.put("resourcetype", type);
		ht.put("tablename", table);
		DBTools.insert(table, ht);
		return ht;
	}

	/**
	 * Registers the resource with the EntityManager, then calls createRelation on it, and answers
	 * the same object for casting.
	 */
	static BasicResource add(BasicResource resource) {
		EntityManager.getInstance().add(resource);
		resource.createRelation();
		return resource;
	}

	/** Adds a function under the given one with 功能维护模板; answers its id. */
	String addFunction(String parentId, String name, String link) throws Exception {
		String form = page(admin, "功能维护模板", "&parentid=" + parentId);
		// resourcetype is copied from the form's hidden field, so the posted value matches what
		// the page rendered.
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "name", name, "link", link,
				"resourcetype", find("name=\"resourcetype\" type=\"hidden\" value=\"(\\w*)\"", form)));
		// The new id is read back by name, so the name must be unique; the run suffix sees to
		// that.
		return query("select id from t_function where name=?", name);
	}

	/** Ticks the given resources in the tree of the template opened for the resource id, and sends. */
	String grant(String template, String id, String ticked) throws Exception {
		// The checkbox named by the resource id calls check(this,'aN_result'); that aN_result
		// field is posted with the id as its value. Answers the tree page after the post.
		String tree = page(admin, template, "&id=" + id);
		return admin.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(find("name=\"" + ticked + "\" onclick=\"check\\(this,'(a\\d+_result)'\\)\"", tree), ticked, "reallysubmit", "reall"));
	}

	@Test
	public void aFunctionGrantedToAUserIsInHisMenuAndStartsItsProcess() throws Exception {
		// "10" is the parent the policy test treats as the root of the functions.
		String office = addFunction("10", "办公" + run, "");
		String leave = addFunction(office, "请假" + run, "请假流程");
		// A link naming a process is stored as a startProcess.jsp URL for it.
		assertEquals("startProcess.jsp?processName=请假流程", query("select link from t_function where id=?", leave));

		User user = newUser("f" + run);
		WebClient client = new WebClient();
		LoginTest.login(client, "f" + run, "f" + run);
		assertFalse(page(client, "功能菜单模板").contains("请假" + run));

		assertTrue(grant("功能授权模板", user.getID(), leave).contains("checked name=\"" + leave + "\""));
		// The grant is stored as a t_right row whose id is the user's rightid attribute and whose
		// resourceid is the function.
		assertEquals(leave, query("select resourceid from t_right where id=?",
				(String) user.getAttributes().get("rightid")));
		String main = page(client, "功能菜单模板");
		assertTrue(main, main.contains("<b>办公" + run + "</b>"));
		// The menu's link starts the process, and the started activity is 填写申请, assigned to the
		// granted user.
		String link = find("window.open\\('(startProcess\\.jsp[^']*)'\\)\">请假" + run, main);
		String started = find("action=\"startActivity\\.jsp\\?activityID=(\\d+)", client.get(link));
		assertEquals("填写申请 " + user.getID(), query("select name || ' ' || userid from activityins where id=?", started));
	}

	@Test
	public void aSecondTickRevokesTheRightAndAButtonMarkedWithrightNeedsOne() throws Exception {
		String leave = addFunction(addFunction("10", "办公" + run, ""), "请假" + run, "请假流程");
		User user = newUser("r" + run);
		WebClient client = new WebClient();
		LoginTest.login(client, "r" + run, "r" + run);
		// Without any right the menu lacks 功能维护; it appears once a right is held.
		assertFalse(page(client, "功能菜单模板").contains("功能维护"));

		grant("功能授权模板", user.getID(), leave);
		String menu = page(client, "功能菜单模板");
		assertTrue(menu.contains("请假" + run) && menu.contains("功能维护"));

		// Ticking the same function again unticks it, clears rightid to "" and removes both
		// entries from the menu.
		assertFalse(grant("功能授权模板", user.getID(), leave).contains("checked name=\"" + leave + "\""));
		assertEquals("", user.getAttributes().get("rightid"));
		menu = page(client, "功能菜单模板");
		assertFalse(menu.contains("请假" + run) || menu.contains("功能维护"));
	}

	@Test
	public void aUserMovesOnlyIntoADepartmentAndAFunctionUnderAFunction() throws Exception {
		Organization department = newDepartment("部门" + run);
		User user = newUser("m" + run);
		User other = newUser("o" + run);
		grant("资源移动模板", other.getID(), department.getID());
		// A user cannot be moved under another user: the parentid stays 1, while the move into a
		// department below succeeds.
		grant("资源移动模板", user.getID(), other.getID());
		assertEquals("1", query("select parentid from t_user where id=?", user.getID()));

		grant("资源移动模板", user.getID(), department.getID());
		assertEquals(department.getID(), query("select parentid from t_user where id=?", user.getID()));
		// The in-memory user is re-parented to the very department object, not a copy.
		assertTrue(user.getParent() == department);

		String office = addFunction("10", "办公" + run, "");
		String leave = addFunction("10", "请假" + run, "请假流程");
		// A function moves under another function.
		grant("资源移动模板", leave, office);
		assertEquals(office, query("select parentid from t_function where id=?", leave));
	}

	@Test
	public void aPolicyGivesAUserTheFunctionsUnderTheRootAndTheRemoteCallsSeeIt() throws Exception {
		String leave = addFunction("10", "请假" + run, "请假流程");
		User user = newUser("p" + run);
		WebClient client = new WebClient();
		LoginTest.login(client, "p" + run, "p" + run);
		assertFalse(page(client, "功能菜单模板").contains("系统功能维护"));

		String form = page(admin, "授权策略模板", "&resourceid=" + user.getID() + "&point=10");
		// Policy for the user on resource 10: isinherit2 是 with leave as byresourceselected,
		// stored as byresourceid 10, byisinherit 是 and byresourceresult leave.
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "isinherit", "否",
				"isinherit2", "是", "resourceselected", "", "byresourceselected", leave));
		assertEquals("p" + run + " 10 是 " + leave, query("select (select ename from t_user where id=resourceid)"
				+ " || ' ' || byresourceid || ' ' || byisinherit || ' ' || byresourceresult from t_licensepolicy"
				+ " where resourceid=?", user.getID()));
		assertTrue(page(client, "功能菜单模板").contains("系统功能维护"));

		java.util.Collection all = EntityManager.getInstance().getObjects("com.syratra.resource.Resource");
		// The remote rights hold the root function 10 but not leave, the one in byresourceresult.
		java.util.Collection remote = LicensePolicyTool.getRemoteRights("p" + run, all);
		assertTrue(remote.contains(EntityManager.getInstance().getObject("10")));
		assertFalse("filtered out", remote.contains(EntityManager.getInstance().getObject(leave)));
	}

	@Test
	public void aPolicyGivesOnlyTheTickedKindsOfRight() throws Exception {
		User user = newUser("k" + run);
		Organization department = newDepartment("部门" + run);
		String form = page(admin, "授权策略模板", "&resourceid=" + user.getID() + "&point=" + department.getID());
		assertTrue(form.contains("name=\"查看\"") && form.contains("name=\"编辑\""));
		String pageName = WebClient.pageName(form);
		// Clicking a right posts its name plus its checked state, here 编辑true, before the confirm
		// is posted.
		assertTrue(form, form.contains("name=\"编辑\" onclick=\"act(this.name+this.checked)\""));
		admin.post("page.jsp?pagename=" + pageName, fields("action", "编辑true"));
		admin.post("page.jsp?pagename=" + pageName, fields("action", "confirm", "isinherit", "否", "isinherit2", "否",
				"resourceselected", "", "byresourceselected", ""));
		// Only the ticked 编辑 is stored, so hasRight holds for 编辑 and not for 查看 on that
		// department.
		assertEquals("编辑", query("select righttype from t_licensepolicy where resourceid=?", user.getID()));
		assertTrue(LicensePolicyTool.hasRight(user, department, "编辑"));
		assertFalse(LicensePolicyTool.hasRight(user, department, "查看"));
	}
}
