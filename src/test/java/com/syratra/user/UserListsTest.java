package com.syratra.user;

import static com.syratra.user.OrganizationTest.fields;
import static com.syratra.user.OrganizationTest.find;
import static com.syratra.user.OrganizationTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syratra.WebClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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

	private String page(String template, String query) throws Exception {
		return admin.get("page.jsp?templatename=" + URLEncoder.encode(template, StandardCharsets.UTF_8) + query);
	}
}
