package com.syratra.user;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.adapter.UserPagesTest.add;
import static com.syratra.adapter.UserPagesTest.department;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;

import org.junit.Before;
import org.junit.Test;

/** Functions per role, the main page's function tree and the function table, through the pages. */
public class FunctionPagesTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	@Test
	public void aRoleIsGrantedTheFunctionsTickedAndASecondTickTakesOneBack() throws Exception {
		Role role = add(department("部门" + run), new Role(), "name", "角色" + run, "resourcetype", "role");
		String tree = page(admin, "角色功能授权模板", "&roleid=" + role.getID());
		String result = find("name=\"(a\\d+_result)\"", tree);
		String granted = admin.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(result, "10", "reallysubmit", "reall"));
		assertTrue(granted, granted.contains("checked name=\"10\""));
		assertEquals("10", query("select function_id from t_function_role where role_id=?", role.getID()));

		String revoked = admin.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(result, "10", "reallysubmit", "reall"));
		assertTrue(revoked, !revoked.contains("checked name=\"10\""));
		assertEquals("", query("select function_id from t_function_role where role_id=?", role.getID()));
	}
}
