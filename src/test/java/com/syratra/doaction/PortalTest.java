/*
 * Starts a local HTTP server through PasswordPortal on the port of the oachangepassword address,
 * so the application's portal messages reach it; answer sets its reply and received collects what
 * arrived. The tests change a login name, then a password, and reset a password, checking the XML
 * the portal got, the stored password and the operate log. A refusal from the portal is logged,
 * but the reset still takes effect.
 */
package com.syratra.doaction;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.adapter.UserPagesTest.department;
import static com.syratra.adapter.UserPagesTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syratra.LoginTest;
import com.syratra.PropertiesService;
import com.syratra.WebClient;
import com.syratra.user.Organization;
import com.syratra.user.User;

import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import passwordportal.PasswordPortal;

/** Password changes, login-name changes and password resets sent to the password portal (its stand-in). */
public class PortalTest {
	/**
	 * Shared by both tests: started once before them and stopped after them.
	 */
	private static HttpServer portal;
	private final String run = Long.toString(System.nanoTime(), 36);

	@BeforeClass
	public static void startPortal() throws Exception {
		WebClient.start();
		// The port is read from the configured address URL, so the server listens where the
		// application sends.
		portal = PasswordPortal.start(new URL(PropertiesService.getProperty("oachangepassword", "address")).getPort());
	}

	@AfterClass
	public static void stopPortal() {
		portal.stop(0);
	}

	/**
	 * Builds the expected request with APPID 4 and a blank OLDPASS; for example ("a1", "b1", "pw")
	 * gives OLDUSER a1, NEWUSER b1 and NEWPASS pw.
	 */
	private static String sent(String oldUser, String newUser, String newPass) {
		return "<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"no\" ?><data><userpass><APPID>4</APPID><OLDUSER>"
				+ oldUser + "</OLDUSER><OLDPASS> </OLDPASS><NEWUSER>" + newUser + "</NEWUSER><NEWPASS>" + newPass
				+ "</NEWPASS></userpass></data>";
	}

	/** Ticks the user in 密码恢复模板 and posts it; answers the page. */
	private static String reset(WebClient admin, User user) throws Exception {
		String tree = page(admin, "密码恢复模板");
		// The checkbox's field name comes from its check(this,...) call, and the user's id is
		// posted as its value.
		return admin.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(find("check\\(this,'(a\\d+_result)'\\)", tree), user.getID(), "reallysubmit", "reall"));
	}

	@Test
	public void aLoginNameChangeAPasswordChangeAndAResetReachThePortal() throws Exception {
		// "0" makes the portal accept; the other test sets "1" to refuse.
		PasswordPortal.answer = "0";
		Organization department = department("部门" + run);
		User user = user(department, "a" + run);
		WebClient admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
		String form = page(admin, "用户模板", "&id=" + user.getID());
		// Changing the login name with sendmodifiedusername sends the old name, the new name and
		// the current password pw.
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm",
				"doaction", "sendmodifiedusername", "name", "用户a" + run, "ename", "b" + run, "f_using", "是"));
		assertTrue(PasswordPortal.received.contains(sent("a" + run, "b" + run, "pw")));

		WebClient client = new WebClient();
		// The new login name works with the unchanged password.
		LoginTest.login(client, "b" + run, "pw");
		form = page(client, "口令修改模板");
		client.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm",
				"doaction", "sendmodifiedpass", "oldpassword", "pw", "newpassword", "n" + run, "affirmpassword", "n" + run));
		// After a password change both names are the current login and NEWPASS is the new
		// password, which is also stored in t_user.
		assertTrue(PasswordPortal.received.contains(sent("b" + run, "b" + run, "n" + run)));
		assertEquals("n" + run, query("select password from t_user where id=?", user.getID()));

		// A reset sets 000000, reports success and logs the success under 系统管理员.
		assertTrue(reset(admin, user).contains("alert('恢复成功')"));
		assertTrue(PasswordPortal.received.contains(sent("b" + run, "b" + run, "000000")));
		assertEquals("000000", query("select password from t_user where id=?", user.getID()));
		assertEquals("系统管理员", query("select username from t_operatelog where operate=?", "成功恢复了b" + run + "用户的密码!"));
	}

	@Test
	public void aRefusalIsLoggedAndThePasswordStillReset() throws Exception {
		// With the refusal the page still reports success and the password is still reset, but the
		// log records the error message.
		PasswordPortal.answer = "1";
		User user = user(department("部门" + run), "r" + run);
		WebClient admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
		assertTrue(reset(admin, user).contains("alert('恢复成功')"));
		assertTrue(PasswordPortal.received.contains(sent("r" + run, "r" + run, "000000")));
		assertEquals("系统管理员", query("select username from t_operatelog where operate=?", "恢复r" + run + "用户的密码时发生错误!"));
		assertEquals("000000", query("select password from t_user where id=?", user.getID()));
	}
}
