/*
 * Checks what user and role changes made through the pages as administrator leave behind: the
 * aip_user row that follows a new user and goes with him, the t_deleteduser copy after a
 * department delete, the role user list on a role that exists only from a direct insert, and the
 * license policy filter form. It reuses OrganizationTest's login, fields, find and value. Its own
 * add helper appends action=confirm to the pairs before posting a form.
 */
package com.syratra.user;

import static com.syratra.user.OrganizationTest.fields;
import static com.syratra.user.OrganizationTest.find;
import static com.syratra.user.OrganizationTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.WebClient;
import com.syratra.dbtools.DBTools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** What adding and deleting users leaves behind: the e-seal mirror row and the deleted users' table. */
public class UserListsTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		admin = new WebClient();
		OrganizationTest.login(admin, "admin", "admin");
	}

	@Test
	public void aDeletedUserLeavesTheMirrorAndIsKeptAsDeleted() throws Exception {
		String form = page("部门模板", "&parentid=1");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("name", "删" + run, "action", "confirm"));
		String department = value("select id from t_organization where name=?", "删" + run);
		form = page("用户模板", "&parentid=" + department);
		admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("name", "删" + run, "ename", "d" + run, "f_using", "是", "action", "confirm"));
		String user = value("select id from t_user where ename=?", "d" + run);
		// As soon as the user is saved, the aip_user row keyed by his id carries his display name.
		assertEquals("删" + run, value("select cusername from aip_user where cuserid=?", user));

		String list = page("userManagerTable.html", "&point=1");
		// Deleting the department deletes its user too: he must leave t_user and aip_user, while
		// his ename is kept in t_deleteduser under the same id.
		admin.post("page.jsp?pagename=" + WebClient.pageName(list),
				fields(find("check\\(this,'(resultdarpent_\\d+)'\\)", list), department, "action", "deleteselected"));
		assertEquals("", value("select id from t_user where id=?", user));
		assertEquals("", value("select cuserid from aip_user where cuserid=?", user));
		assertEquals("d" + run, value("select ename from t_deleteduser where id=?", user));
	}

	@Test
	public void theRoleUserListAddsAndTakesOutMembersOfARoleNeverOpenedInAForm() throws Exception {
		String form = page("用户模板", "&parentid=1");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("name", "列" + run, "ename", "l" + run, "f_using", "是", "action", "confirm"));
		String user = value("select id from t_user where ename=?", "l" + run);
		// a role as the start loads it, never opened in 角色模板 since
		Hashtable<String, String> attributes = new Hashtable<>();
		// The id is chosen here rather than taken from a sequence, and entitytype names the Role
		// class; the row goes into t_role, and a Role built from the same attributes goes into the
		// EntityManager.
		String[] pairs = { "id", "r" + run, "name", "列表角色" + run, "parentid", "1", "resourcetype", "role",
				"entitytype", "com.syratra.user.Role", "tablename", "t_role" };
		for (int i = 0; i < pairs.length; i += 2)
			attributes.put(pairs[i], pairs[i + 1]);
		DBTools.insert("t_role", attributes);
		String role = "r" + run;
		EntityManager.getInstance().add(new Role(attributes));

		String list = page("角色用户列表模板", "&point=" + role);
		// The reply lists the new member with 是 as f_using.
		assertTrue(admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields("userid", user))
				.contains("<td type=\"td\">列" + run + "</td><td type=\"td\">是</td>"));
		assertEquals(role, value("select roles from t_user where id=?", user));
		assertFalse(admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields("deleteid", user))
				.contains(">列" + run + "<"));
		assertEquals("", value("select roles from t_user where id=?", user));
	}

	@Test
	public void thePolicyFiltersListTheResourcesOneHoldsRightsOnAndKeepTheTickedOnes() throws Exception {
		add("部门模板", "&parentid=1", "name", "滤" + run);
		String department = value("select id from t_organization where name=?", "滤" + run);
		String a = addUser(department, "fa"), b = addUser(department, "fb");
		// A policy is saved first with inheritance off and empty selections, so that the policy
		// form opened for the department below has a saved one to work on.
		post(page("授权策略模板", "&resourceid=2&point=" + department), "action", "confirm", "isinherit", "否",
				"isinherit2", "是", "resourceselected", "", "byresourceselected", "");

		String form = page("授权策略模板", "&resourceid=" + department + "&point=" + department);
		// Before filtering, the FiltrateTreeModelA tree is rendered hidden; the isinherittrue and
		// filtrate posts then show it with the users listed.
		assertTrue(form.contains("model=\"com.syratra.resource.FiltrateTreeModelA\" style=\"display:none\""));
		post(form, "action", "isinherittrue", "isinherit", "是", "isinherit2", "否");
		String shown = post(form, "action", "filtrate", "isinherit", "是", "isinherit2", "否");
		assertTrue(shown.contains("model=\"com.syratra.resource.FiltrateTreeModelA\">"));
		assertTrue(shown.contains(">用户fa" + run + "</a><input name=\"" + a + "\" onclick=\"tick(this,'resourceselected')\""));
		// A post with an empty action and b in resourceselected only re-renders, with b ticked, so
		// the confirm that follows saves it.
		String ticked = post(form, "action", "", "isinherit", "是", "isinherit2", "否", "resourceselected", b);
		assertTrue(ticked.contains("<input checked name=\"" + b + "\""));
		post(form, "action", "confirm", "isinherit", "是", "isinherit2", "否", "resourceselected", b, "byresourceselected", "");
		// isinherit and resourceresult are joined with a space: 是, then the single ticked id.
		assertEquals("是 " + b, value("select isinherit || ' ' || resourceresult from t_licensepolicy where resourceid=?", department));
	}

	private String addUser(String department, String name) throws Exception {
		add("用户模板", "&parentid=" + department, "name", "用户" + name + run, "ename", name + run, "f_using", "是");
		return value("select id from t_user where ename=?", name + run);
	}

	private String add(String template, String query, String... values) throws Exception {
		// copyOf pads values with two nulls, which become action and confirm, so the list keeps an
		// even length.
		String[] all = java.util.Arrays.copyOf(values, values.length + 2);
		all[values.length] = "action";
		all[values.length + 1] = "confirm";
		return post(page(template, query), all);
	}

	private String post(String form, String... values) throws Exception {
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	private String page(String template, String query) throws Exception {
		return admin.get("page.jsp?templatename=" + URLEncoder.encode(template, StandardCharsets.UTF_8) + query);
	}
}
