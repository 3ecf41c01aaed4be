package com.syratra.note;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.adapter.UserPagesTest.department;
import static com.syratra.adapter.UserPagesTest.user;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.PropertiesService;
import com.syratra.WebClient;
import com.syratra.user.Organization;
import com.syratra.user.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SMS through the pages: each message goes to NoteTransceiver (started by its main, as for a run),
 * which sends it through the modem on its serial port and logs it.
 */
public class NoteTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private final String number = String.format("13%09d", System.nanoTime() % 1000000000L);
	private WebClient admin;

	private static boolean started;

	/** Starts the transceiver once per test JVM, as for a run. */
	@BeforeClass
	public static synchronized void startTransceiver() throws Exception {
		WebClient.start();
		if (started)
			return;
		started = true;
		Thread transceiver = new Thread(
				() -> NoteTransceiver.main(new String[] { PropertiesService.getProperty("msm", "port") }));
		transceiver.setDaemon(true);
		transceiver.start();
	}

	private String form(String template) throws Exception {
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
		return page(admin, template);
	}

	private String post(String page, String... fields) throws Exception {
		return admin.post("page.jsp?pagename=" + WebClient.pageName(page), fields(fields));
	}

	/** The user sets his mobile number in his personal information, 个人资料模板. */
	private static void mobile(User user, String number) throws Exception {
		WebClient client = new WebClient();
		LoginTest.login(client, (String) user.getAttributes().get("ename"), "pw");
		String form = page(client, "个人资料模板");
		client.post("page.jsp?pagename=" + WebClient.pageName(form), fields("action", "confirm", "f_mobiletelephone", number));
	}

	/** Waits for the log line of the message sent to the number; answers the log then. */
	public static String logged(String number, String text) throws Exception {
		File log = new File("system.log");
		for (int i = 0; i < 120; i++) {
			String lines = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
			if (lines.contains("发往 " + number + " 成功: " + text))
				return lines;
			Thread.sleep(1000);
		}
		throw new AssertionError("not logged: " + text);
	}

	@Test
	public void theUsersTickedWithTheirDepartmentGetTheMessage() throws Exception {
		Organization department = department("部门" + run);
		User reached = user(department, "s" + run);
		mobile(reached, number);
		User unreachable = user(department, "u" + run);
		mobile(unreachable, "15" + number.substring(2));
		String form = form("内部短信模板");
		String tree = page(admin, "短信接收人选择模板", "&compid=" + find("compid=(\\d+)", form), "&elementname=f_receiver");
		// only a user whose mobile is a 13 number can be ticked
		assertTrue(tree.contains("<input name=\"" + reached.getID() + "\""));
		assertFalse(tree.contains("<input name=\"" + unreachable.getID() + "\""));
		assertTrue(post(tree, find("name=\"(a\\d+_result)\"", tree), department.getID(), "checked", "checked",
				"reallysubmit", "reall").contains("opener.document.forms[0].submit();window.close();"));
		String chosen = post(form, "action", "");
		assertTrue(chosen.contains("showresourcetype=\"user\">用户s" + run + "</textarea>"));
		assertTrue(chosen.contains("name=\"f_peopleid\" type=\"hidden\" value=\"" + reached.getID() + "\""));

		String text = "开会通知" + run;
		assertTrue(post(form, "action", "real", "f_content", text).contains("alert('发送成功！')"));
		logged(number, text + "来自:系统管理员");
	}

	@Test
	public void aListWithABadNumberIsRefusedAndNothingOfItSent() throws Exception {
		String form = form("发送短信模板");
		String refused = "不发" + run;
		assertTrue(post(form, "action", "real", "f_number", number + ",1381234567", "f_content", refused)
				.contains("alert('手机号码:1381234567不正确')"));
		String text = "号码短信" + run;
		assertTrue(post(form, "action", "real", "f_number", number, "f_content", text).contains("alert('短信已发送')"));
		// messages go out in turn, so the refused one would have been logged before this one
		assertFalse(logged(number, text + "来自:系统管理员").contains(refused));
	}
}
