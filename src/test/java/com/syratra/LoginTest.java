/*
 * Integration tests that drive the running web application over HTTP through WebClient. Logging in
 * scrapes the page number from the login page and posts the credentials back to it. Assertions
 * read the rendered HTML and the t_operatelog table. Log counts are taken before and after an
 * action, so each test checks for exactly one added row rather than an absolute count, and the
 * tests still hold when earlier runs have left rows behind. Every client shares the one embedded
 * server that WebClient starts.
 */
package com.syratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syratra.dbtools.DBTools;

import java.net.URLEncoder;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** Start, login, logout and page postback, through HTTP as a browser does. */
public class LoginTest {
	/**
	 * The template name is Chinese, so it is URL-encoded as UTF-8 to travel in the query string.
	 */
	static final String MAIN_PAGE = "page.jsp?templatename=" + encode("主页面显示模板");

	static String encode(String s) {
		return URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Logs in through the login page; returns what the login post answered. */
	public static String login(WebClient client, String name, String password) throws Exception {
		// Fetching the root opens the session and yields the page number that the login form posts
		// back to.
		String page = client.get("");
		Map<String, String> form = new LinkedHashMap<>();
		form.put("loginUser", name);
		form.put("password", password);
		form.put("authenticationModel", "simple");
		return client.post("page.jsp?pagename=" + WebClient.pageName(page), form);
	}

	@Test
	public void startBindsTheRemoteServices() throws Exception {
		// The server is started first so the services are bound before the registry at the
		// configured rmi port is queried.
		WebClient.start();
		Registry registry = LocateRegistry.getRegistry("127.0.0.1",
				Integer.parseInt(PropertiesService.getProperty("rmi", "port")));
		for (String name : new String[] { "ManagerGroup", "EntityManager", "TemplateManager", "DiagramManager",
				"sequence", "DBToolsRMIP", "PropertiesServiceRMI" })
			assertNotNull(name, registry.lookup(name));
	}

	@Test
	public void administratorLogsInAndTheLoginIsLogged() throws Exception {
		WebClient client = new WebClient();
		// Read before logging in, so the last assertion checks that exactly one 登录 row was added
		// for user 2.
		String before = count("登录");
		assertTrue(login(client, "admin", "admin").contains("frame name=\"right\""));
		assertTrue(client.get(MAIN_PAGE).contains("<user name=\"user\">系统管理员</user>"));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(count("登录")));
	}

	@Test
	public void wrongPasswordOrEmptyNameShowsTheErrorAndLogsNobodyIn() throws Exception {
		WebClient client = new WebClient();
		// Both bad logins use one client, and neither may leave it logged in: the main page
		// fetched afterwards must lack the administrator's name.
		assertTrue(login(client, "admin", "wrong").contains("wrongmessagebox()"));
		assertTrue(login(client, "", "admin").contains("wrongmessagebox()"));
		assertFalse(client.get(MAIN_PAGE).contains("系统管理员"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		WebClient client = new WebClient();
		login(client, "admin", "admin");
		String main = client.get(MAIN_PAGE);
		String before = count("退出");
		Map<String, String> exit = new LinkedHashMap<>();
		exit.put("exit", "true");
		// The exit post answers with a page that points to close.html, which is then fetched as a
		// browser would.
		assertTrue(client.post("page.jsp?pagename=" + WebClient.pageName(main), exit).contains("close.html"));
		client.get("close.html");
		assertFalse(client.get(MAIN_PAGE).contains("系统管理员"));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(count("退出")));
	}

	private static String count(String operate) throws Exception {
		// Counts the log rows of user id 2 for the operation. The index [1][0] takes the first row
		// after the table head.
		return DBTools.executeQueryWithTableHead(
				"select count(*) from t_operatelog where userid='2' and operate='" + operate + "'")[1][0];
	}
}
