/*
 * Tests external mail through the pages against a GreenMail SMTP and POP3 server on loopback,
 * started once for the class on free ports that are handed to javax.mail through system
 * properties. mailbox creates a server account and saves it as a user's mailbox in 邮箱设置模板, post
 * sends a form page back to its own page name, delivered counts what the server received for an
 * address, and listed finds a subject's mail id in a folder page. The tests send through 写邮件模板 and
 * check the server, deliver a MIME message themselves and check that the inbox fetches it, or move
 * a mail through draft, sent and trash while checking the pages and t_mail.
 */
package com.syratra.oa;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.syratra.LoginTest;
import com.syratra.WebClient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** External mail through the pages: mailbox settings, sending, receiving and reading, and the folders. */
public class MailTest {
	private static GreenMail server;
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@BeforeClass
	public static void startMailServer() {
		// Port 0 with dynamicPort lets each server take a free port, which is read back just
		// below.
		server = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort(),
				new ServerSetup(0, "127.0.0.1", "pop3").dynamicPort() });
		server.start();
		// the mailbox rows name the host; the ports come from these system properties
		System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
		System.setProperty("mail.pop3.port", String.valueOf(server.getPop3().getPort()));
		// GreenMail's own mail library also registers smtp and pop3 providers: keep javax.mail's
		System.setProperty("mail.smtp.class", "com.sun.mail.smtp.SMTPTransport");
		System.setProperty("mail.pop3.class", "com.sun.mail.pop3.POP3Store");
	}

	@AfterClass
	public static void stopMailServer() {
		server.stop();
	}

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Gives the user a mail account on the server and sets it as his mailbox in 邮箱设置模板. */
	private String mailbox(WebClient client, String login) throws Exception {
		String address = login + "@" + login + ".test";
		server.setUser(address, login, "pw" + run);
		post(client, page(client, "邮箱设置模板"), "action", "confirm", "f_mailaddr", address, "f_username", login,
				"f_password", "pw" + run, "f_sendserver", "127.0.0.1", "f_receiveserver", "127.0.0.1");
		return address;
	}

	private static String post(WebClient client, String form, String... values) throws Exception {
		return client.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	/** How many mails the server holds for the address. */
	private static long delivered(String address) {
		// Counts every message received for the address, across all tests of the class, so the
		// per-run addresses are what keep counts exact.
		return server.findReceivedMessages(user -> user.getEmail().equals(address), m -> true).count();
	}

	/** The id of the mail with the subject in a folder page's list. */
	private static String listed(String folder, String subject) {
		// Matches a row's checkbox named with the mail id, skips two cells and then expects the
		// subject cell. The subject is placed into the regex as given, so subjects here use no
		// regex metacharacters. It returns null when the subject is absent, which tests use to
		// assert a mail has left a folder.
		Matcher m = Pattern.compile("name=\"(\\d+)\" onclick=\"check\\(this,'resultdarpent_\\d+'\\)\" type=\"checkbox\"></td>"
				+ "(?:<td align=\"center\" type=\"td\">[^<]*</td>){2}<td align=\"center\" type=\"td\">" + subject + "<")
				.matcher(folder);
		return m.find() ? m.group(1) : null;
	}

	private static int number(String name, String mainPage) {
		// Reads the digits of the span with the given name from the main page and parses them as
		// an int.
		return Integer.parseInt(find("<span name=\"" + name + "\">(\\d+)</span>", mainPage));
	}

	@Test
	public void aMailWithAnAttachmentReachesEachOfTwoRecipientsOnce() throws Exception {
		mailbox(admin, "a" + run);
		String form = page(admin, "写邮件模板", "&parentid=0");
		// The upload page is opened with the parentid taken from the compose form's own upload
		// link, so the attachment belongs to this compose form.
		String upload = page(admin, "附件上传模板", "&parentid=" + find("附件上传模板&amp;parentid=(\\d+)'", form));
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload), fields("action", "confirm", "illustrate", ""), "file",
				"notes.txt", "附件" + run);
		// issend=send sends at once, and savesend=on keeps a copy, which is later found in
		// 发件箱维护模板. The two recipients are separated by a comma.
		String sent = post(admin, form, "action", "confirm", "issend", "send", "savesend", "on", "f_toaddr",
				"b" + run + "@b.test,c" + run + "@c.test", "f_subject", "hello " + run, "f_content", "正文" + run);
		assertTrue(sent, sent.contains("邮件已发送"));

		// The attachment is expected base64-encoded from its UTF-8 bytes; the short content fits
		// one encoded line, so a plain contains check finds it.
		String attachment = Base64.getEncoder().encodeToString(("附件" + run).getBytes(StandardCharsets.UTF_8));
		for (String address : new String[] { "b" + run + "@b.test", "c" + run + "@c.test" }) {
			// Exactly one message per recipient, so listing two addresses must not send twice to
			// either.
			assertEquals(address, 1, delivered(address));
			String mail = GreenMailUtil.getWholeMessage(server.findReceivedMessages(
					user -> user.getEmail().equals(address), m -> true).findFirst().get());
			assertTrue(mail, mail.contains("filename=notes.txt") && mail.contains(attachment));
		}
		assertTrue(listed(page(admin, "发件箱维护模板"), "hello " + run) != null);
	}

	@Test
	public void aNewMailIsFetchedListedOnTheMainPageAndRead() throws Exception {
		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		String address = mailbox(zhang, "z" + run);
		String before = page(zhang, "主页面显示模板");
		// The unread count is taken before sending, so the later checks are relative to it and
		// earlier mail does not matter.
		int unread = Integer.parseInt(find("新邮件（\\s*<count>(\\d+)</count>", before));

		// System properties are the defaults here, so the SMTP port set at class start still
		// applies while only the host is added.
		Properties props = new Properties(System.getProperties());
		props.put("mail.smtp.host", "127.0.0.1");
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress("w@w.test", "王五", "UTF-8"));
		message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		// The subject is a GBK B-encoded word while the parts are UTF-8, so the pages must decode
		// both charsets to show 会议 and the body.
		message.setSubject(MimeUtility.encodeText("会议" + run, "GBK", "B"));
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("<b>下午三点" + run + "</b>", "UTF-8", "html");
		parts.addBodyPart(text);
		MimeBodyPart file = new MimeBodyPart();
		file.setText("议程" + run, "UTF-8");
		file.setFileName("agenda.txt");
		file.setDisposition(MimeBodyPart.ATTACHMENT);
		parts.addBodyPart(file);
		message.setContent(parts);
		Transport.send(message);

		// the inbox fetches the new mail before it lists the folder
		assertTrue(listed(page(zhang, "收件箱维护模板"), "会议" + run) != null);
		String main = page(zhang, "主页面显示模板");
		// Fetching the mail raises both the 新邮件 count and the newmailnum span by one.
		assertEquals(unread + 1, Integer.parseInt(find("新邮件（\\s*<count>(\\d+)</count>", main)));
		assertEquals(unread + 1, number("newmailnum", main));
		String id = find("templatename=邮件查看模板&amp;id=(\\d+)'\\)\"[^>]*>\\s*<context>会议" + run + "【王五<w@w.test>】",
				main.replace("&lt;", "<").replace("&gt;", ">"));
		// A fetched mail sits in the inbox folder, unread.
		assertEquals("inbox false", query("select concat(f_foldername, ' ', f_isread) from t_mail where id=?", id));
		// another user can neither open it nor mark it read
		assertFalse(page(admin, "邮件查看模板", "&id=" + id).contains("会议" + run));
		assertFalse(admin.get("mailcontent.jsp?id=" + id).contains("下午三点" + run));
		assertEquals("inbox false", query("select concat(f_foldername, ' ', f_isread) from t_mail where id=?", id));

		String view = page(zhang, "邮件查看模板", "&id=" + id);
		assertTrue(view, view.contains("<span name=\"sender\">王五&lt;w@w.test&gt;</span>")
				&& view.contains("<span name=\"subject\">会议" + run + "</span>") && view.contains("mailcontent.jsp?id=" + id));
		assertTrue(zhang.get("mailcontent.jsp?id=" + id).contains("<b>下午三点" + run + "</b>"));
		// The attachment link is found by its file name, and fetching it must return the part's
		// exact text.
		String download = find("window.open\\('(annexDownloadConmponent\\?id=\\d+)'\\)\"[^>]*>agenda.txt<", view);
		assertEquals("议程" + run, zhang.get(download));
		// Opening the mail marks it read, so the count drops back to its value before sending.
		assertEquals(unread, Integer.parseInt(find("新邮件（\\s*<count>(\\d+)</count>", page(zhang, "主页面显示模板"))));
	}

	@Test
	public void aDraftIsSentLaterAndADeletedMailGoesToTheTrashUntilItIsEmptied() throws Exception {
		mailbox(admin, "a" + run);
		String to = "d" + run + "@d.test";
		String form = page(admin, "写邮件模板", "&parentid=0");
		// An empty issend saves the mail as a draft without sending, so nothing reaches the
		// server.
		post(admin, form, "action", "confirm", "issend", "", "savesend", "on", "f_toaddr", to, "f_subject",
				"草稿" + run, "f_content", "稍后发送");
		String id = listed(page(admin, "草稿箱维护模板"), "草稿" + run);
		assertEquals(0, delivered(to));

		// Reopening the compose page with the draft's id and sending it moves that same row: one
		// delivery, gone from drafts, listed in the outbox under the same id.
		String sent = post(admin, page(admin, "写邮件模板", "&id=" + id), "action", "confirm", "issend", "send",
				"savesend", "on", "f_toaddr", to, "f_subject", "草稿" + run, "f_content", "稍后发送");
		assertTrue(sent, sent.contains("邮件已发送"));
		assertEquals(1, delivered(to));
		assertEquals(null, listed(page(admin, "草稿箱维护模板"), "草稿" + run));

		// 删除 moves the ticked mail to the trash
		String sendbox = page(admin, "发件箱维护模板");
		assertEquals(id, listed(sendbox, "草稿" + run));
		// The ticked ids go in the field named by the page's resultdarpent_ element. The
		// selectfolder placeholder keeps the page on the current folder while deleteselected runs.
		String after = post(admin, sendbox, "action", "deleteselected", "selectfolder", "请选择文件夹",
				find("(resultdarpent_\\d+)", sendbox), id);
		assertEquals(null, listed(after, "草稿" + run));
		// Posting only a folder choice switches the page to the trash listing.
		String trash = post(admin, after, "selectfolder", "垃圾箱");
		assertEquals(id, listed(trash, "草稿" + run));

		// 清空垃圾箱 ticks every mail of the trash
		StringBuilder all = new StringBuilder();
		// Collects the id of every checkbox on the trash page into one comma-separated list, as
		// the empty-trash action expects.
		Matcher m = Pattern.compile("name=\"(\\d+)\" onclick=\"check").matcher(trash);
		while (m.find())
			all.append(all.length() > 0 ? "," : "").append(m.group(1));
		String emptied = post(admin, trash, "action", "deletedmail", "selectfolder", "请选择文件夹",
				find("(resultdarpent_\\d+)", trash), all.toString());
		// After deletedmail the trash page has no checkboxes left.
		assertFalse(emptied, emptied.contains("onclick=\"check"));
		// The mail's folder name must be empty, so it has left the trash as well.
		assertEquals("", query("select nvl(f_foldername, '') from t_mail where id=?", id));
	}
}
