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
		assertEquals("删" + run, value("select cusername from aip_user where cuserid=?", user));

		String list = page("userManagerTable.html", "&point=1");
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
		String[] pairs = { "id", "r" + run, "name", "列表角色" + run, "parentid", "1", "resourcetype", "role",
				"entitytype", "com.syratra.user.Role", "tablename", "t_role" };
		for (int i = 0; i < pairs.length; i += 2)
			attributes.put(pairs[i], pairs[i + 1]);
		DBTools.insert("t_role", attributes);
		String role = "r" + run;
		EntityManager.getInstance().add(new Role(attributes));

		String list = page("角色用户列表模板", "&point=" + role);
		assertTrue(admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields("userid", user))
				.contains("<td type=\"td\">列" + run + "</td><td type=\"td\">是</td>"));
		assertEquals(role, value("select roles from t_user where id=?", user));
		assertFalse(admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields("deleteid", user))
				.contains(">列" + run + "<"));
		assertEquals("", value("select roles from t_user where id=?", user));
	}

	private String page(String template, String query) throws Exception {
		return admin.get("page.jsp?templatename=" + URLEncoder.encode(template, StandardCharsets.UTF_8) + query);
	}
}
