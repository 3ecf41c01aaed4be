/*
 * Exercises reminders and notices as a fresh user in a fresh department made for each test,
 * logging in through the pages. Reminder modes are set per module through the 提醒方式设置 list and the
 * 提醒方式 form. Due items are then produced: a notice, a calendar entry, work items sent by another
 * user, and a mail inserted directly. The popup that the main page opens is read back, and its
 * 不再提醒 and 稍后提醒 actions and the SMS path are checked, along with who has read a notice and what
 * the main page lists.
 */
package com.syratra.oa;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.encode;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.WorkflowTest.submit;
import static com.syratra.adapter.UserPagesTest.department;
import static com.syratra.adapter.UserPagesTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;
import com.syratra.note.NoteTest;
import com.syratra.user.Organization;
import com.syratra.user.User;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Reminders (提醒) and notices (公告) through their pages; the SMS reminder through the SMS transceiver. */
public class WakeTest {
	/**
	 * Base-36 nanoTime suffix keeping titles, names and the department unique, so lookups by title
	 * find this test's rows.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private Organization department;
	private User user;
	private WebClient client;

	@Before
	public void login() throws Exception {
		// A new department and user for every test, so the reminder settings and the items due
		// belong to a user no other test uses.
		department = department("提醒" + run);
		user = user(department, "w" + run);
		client = login(user);
	}

	private static WebClient login(User user) throws Exception {
		WebClient client = new WebClient();
		// Logs in by the user's ename with the password pw.
		LoginTest.login(client, user.getEName(), "pw");
		return client;
	}

	/** Sets each module's reminder every hour in 提醒方式设置模板 (its rows seeded on the first visit) through 提醒方式模板. */
	private void remind(String... moduleAndReminder) throws Exception {
		// Every call uses a frequency of 60 minutes; remindEvery takes the frequency as a
		// parameter.
		remindEvery("60", moduleAndReminder);
	}

	/**
	 * Arguments come as pairs of module name and reminder mode; an odd count fails on i + 1 with
	 * an array index error. The module's row id is the first id= after its cell in the settings
	 * list.
	 */
	private void remindEvery(String minutes, String... moduleAndReminder) throws Exception {
		String settings = page(client, "提醒方式设置模板");
		for (int i = 0; i < moduleAndReminder.length; i += 2) {
			String id = find(">" + moduleAndReminder[i] + "</td>.*?id=(\\d+)", settings);
			String form = page(client, "提醒方式模板", "&id=" + id);
			client.post("page.jsp?pagename=" + WebClient.pageName(form),
					fields("f_reminder", moduleAndReminder[i + 1], "f_remindfrequency", minutes, "action", "confirm"));
		}
	}

	/** Publishes a notice through 公告编辑模板; answers its id. */
	private String publish(String title, String finish) throws Exception {
		// Start date and operator are fixed, which the list and main page assertions rely on; the
		// id is read back by title, so titles must be unique.
		String form = page(client, "公告编辑模板", "&parentid=1");
		client.post("page.jsp?pagename=" + WebClient.pageName(form), fields("f_announcename", title, "f_operator",
				"办公室", "f_starttime", "2020-01-01", "f_finishtime", finish, "f_content", "内容" + run, "action", "confirm"));
		return query("select id from t_affiche where f_announcename=?", title);
	}

	/** An unread mail in the user's inbox, as the mail receiver stores one. */
	private void unreadMail() throws Exception {
		// The mail row is set up as unread in the user's inbox, with userid, folder, read flag and
		// table set as attributes, and then inserted.
		Mail mail = new Mail();
		for (String[] a : new String[][] { { "userid", user.getID() }, { "f_subject", "邮件" + run },
				{ "f_foldername", "inbox" }, { "f_isread", "false" }, { "entitytype", "mail" },
				{ "tablename", "t_mail" }, { "parentid", "0" } })
			mail.getAttributes().put(a[0], a[1]);
		mail.insert();
	}

	/** The popup that the main page opens, as the browser opens it. */
	private String popup() throws Exception {
		// The popup URL is the first window.open on the main page, with &amp; unescaped and the
		// template name passed through encode.
		String main = page(client, "主页面显示模板");
		return client.get(find("window.open\\('(page.jsp\\?templatename=[^']*)'", main).replace("&amp;", "&")
				.replace("提醒显示模板", encode("提醒显示模板")));
	}

	private static String wakeOf(String text, String popup) {
		// Answers the numeric name of the checkbox on the popup row whose <context> text starts
		// with text; that number is what the popup's actions take as result.
		return find("name=\"(\\d+)\" type=\"checkbox\"></td><td type=\"td\"><a[^>]*>\\s*<context>" + text, popup);
	}

	@Test
	public void thePopupListsTheDueItemsAndSnoozeAndDontRemindTakeThemOff() throws Exception {
		// Page reminders for five modules, so each kind of item below shows in the popup.
		remind("待办事宜", "页面提醒", "通知", "页面提醒", "公告", "页面提醒", "日程安排", "页面提醒", "邮件", "页面提醒");
		String notice = publish("公告" + run, "2099-12-31");
		// a notice someone else has read is still due for this user
		page(login(user(department, "r" + run)), "公告查看模板", "&id=" + notice);
		// The calendar entry starts and ends one hour from now, to the minute.
		String hour = LocalDateTime.now().plusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		String calendar = page(client, "日程安排查看模板", "&parentid=0");
		client.post("page.jsp?pagename=" + WebClient.pageName(calendar), fields("title", "日程" + run, "f_starttime",
				hour, "f_finishtime", hour, "f_repeattype", "不重复", "f_isout", "否", "action", "confirm"));
		// another user sends this one a 请假流程 work item
		WebClient sender = login(user(department, "s" + run));
		String starting = sender.get("startProcess.jsp?processName=" + encode("请假流程"));
		String form = sender.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		// The leave work item is sent to this user's id as the next handler; the 通知流程 item follows
		// the same way with 发送.
		choose(sender, submit(sender, form, "提交", "title", "请假" + run, "f_start", "2026-12-20", "f_end", "2026-12-22"),
				user.getID());
		starting = sender.get("startProcess.jsp?processName=" + encode("通知流程"));
		form = sender.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		choose(sender, submit(sender, form, "发送", "title", "通知" + run), user.getID());
		unreadMail();

		String popup = popup();
		assertTrue(popup, popup.contains("公告：您有新的公告 公告" + run + " 未查看。"));
		assertTrue(popup, popup.contains("日程安排：您有新的日程安排 日程" + run + " 未查看。"));
		assertTrue(popup, popup.contains("邮件：您有新的邮件 邮件" + run + " 未查看。"));
		assertTrue(popup, popup.contains("待办事宜：您有新的流程 请假" + run + " 需要办理。"));
		assertTrue(popup, popup.contains("通知：您有新的通知 通知" + run + " 未查看。"));

		// 不再提醒: the notice leaves the list and is marked on its row
		String left = client.post("page.jsp?pagename=" + WebClient.pageName(popup),
				fields("action", "notwake", "result", wakeOf("公告：您有新的公告 公告" + run, popup)));
		assertFalse(left, left.contains("公告" + run));
		assertEquals("no", query("select f_shouldwake from t_affiche where id=?", notice));

		// 稍后提醒: the entry waits 15 minutes more and leaves the list
		String wake = wakeOf("日程安排：", left);
		// settime answers a page that opens 提醒时间设置模板; posting 15 there and reposting the list with
		// an empty action refreshes it without the calendar entry, while the mail stays listed.
		String asked = client.post("page.jsp?pagename=" + WebClient.pageName(left), fields("action", "settime", "result", wake));
		String setting = client.get(find("window.open\\('(page.jsp\\?templatename=[^']*)'", asked).replace("&amp;", "&")
				.replace("提醒时间设置模板", encode("提醒时间设置模板")));
		client.post("page.jsp?pagename=" + WebClient.pageName(setting), fields("nextwaketime", "15"));
		String after = client.post("page.jsp?pagename=" + WebClient.pageName(left), fields("action", ""));
		assertFalse(after, after.contains("日程" + run));
		assertTrue(after, after.contains("邮件" + run));
		// nothing is due again within the hour
		assertFalse(page(client, "主页面显示模板").contains("提醒显示模板"));
	}

	@Test
	public void anUnreadMailComesBackAfterTheFrequencySetForMails() throws Exception {
		// A frequency of 0 minutes makes an unread mail due again on every visit.
		remindEvery("0", "邮件", "页面提醒");
		unreadMail();
		assertTrue(popup().contains("邮件：您有新的邮件 邮件" + run + " 未查看。"));
		// due again at once, not an hour later
		assertTrue(popup().contains("邮件：您有新的邮件 邮件" + run + " 未查看。"));
	}

	@Test
	public void anSmsReminderGoesToTheMsmGatewayAndIsNotRepeated() throws Exception {
		PersonalInfo info = new PersonalInfo();
		// "13" followed by nanoTime mod 10^9 padded to nine digits makes an 11-digit number;
		// nanoTime ending in 000012345 gives 13000012345.
		String mobile = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
		for (String[] a : new String[][] { { "userid", user.getID() }, { "f_mobiletelephone", mobile },
				{ "entitytype", "personalinfo" }, { "tablename", "t_personalinfo" }, { "parentid", "null" } })
			info.getAttributes().put(a[0], a[1]);
		info.insert();
		// The transceiver is started before the SMS mode is set and the notice published, so the
		// reminder has somewhere to go.
		NoteTest.startTransceiver();
		try {
			remind("公告", "短信提醒");
			String notice = publish("短信" + run, "2099-12-31");
			// SMSWakeSender hands it to the transceiver, which sends it through the modem and logs it
			NoteTest.logged(mobile, "您有新的 公告 : 短信" + run);
			// Once sent, the notice is marked no longer to wake, so it is not sent again.
			assertEquals("no", query("select f_shouldwake from t_affiche where id=?", notice));
		} finally {
			// Sets 公告 back to 不提醒 whether or not the checks above pass.
			remind("公告", "不提醒");
		}
	}

	@Test
	public void aPublishedNoticeIsListedItsReadersRecordedAndTheMainPageShowsTheCurrentOnes() throws Exception {
		String notice = publish("公告" + run, "2099-12-31");
		// A second notice already finished in 2020, which the main page must leave out.
		publish("过期" + run, "2020-12-31");

		String list = page(client, "公告列表模板");
		// The list links each notice with alreadsee=yes and shows its title followed by 【operator
		// start date】.
		Matcher link = Pattern.compile("window.open\\('(page.jsp\\?templatename=公告查看模板&amp;alreadsee=yes&amp;id="
				+ notice + ")'\\)\" type=\"link\">公告" + run + "【办公室 2020-01-01】").matcher(list);
		assertTrue(list, link.find());
		String opened = client.get(link.group(1).replace("&amp;", "&").replace("公告查看模板", encode("公告查看模板")));
		assertTrue(opened, opened.contains("公告" + run) && opened.contains("内容" + run));
		// Opening the notice records the reader in userlist; a second reader is appended after a
		// comma.
		assertEquals(user.getID(), query("select userlist from t_affiche where id=?", notice));

		User other = user(department, "o" + run);
		page(login(other), "公告查看模板", "&id=" + notice);
		assertEquals(user.getID() + "," + other.getID(), query("select userlist from t_affiche where id=?", notice));

		String main = page(client, "主页面显示模板");
		// The main page shows current notices as title【start date】 and leaves out any already
		// finished.
		assertTrue(main, main.contains("公告" + run + "【2020-01-01】"));
		assertFalse(main, main.contains("过期" + run));
	}
}
