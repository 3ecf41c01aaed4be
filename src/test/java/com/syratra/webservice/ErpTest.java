/*
 * Acts as the ERP toward the web application. send posts a report to ReportService with an Axis
 * call and reads back the stored row. One test checks what was stored and listed. The other starts
 * the report's process, runs its two activities and counts the messages that arrive at the server
 * ErpStandIn starts. Helpers come from WorkflowTest, and a fresh admin session is made before each
 * test.
 */
package com.syratra.webservice;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.submit;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;
import com.syratra.WorkflowTest;
import com.syratra.baseadapter.BlobEntityFactory;

import java.nio.charset.StandardCharsets;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.Before;
import org.junit.Test;

/** The ERP's reports (ReportService through the Axis servlet) and the approval sent back to the ERP. */
public class ErpTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** The ERP calls ReportService.receive as an Axis client does; answers the row written. */
	static String send(String reportId, String process, String content) throws Exception {
		// The content travels as lowercase hex of its UTF-8 bytes, two digits per byte: "A"
		// becomes "41", and each Chinese character, three bytes, becomes six digits.
		StringBuilder hex = new StringBuilder();
		for (byte b : content.getBytes(StandardCharsets.UTF_8))
			hex.append(String.format("%02x", b));
		String report = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><report><id value=\"" + reportId + "\"/>"
				+ "<process name=\"" + process + "\"/><user name=\"erp\"/><year>2026</year><month>05</month>"
				+ "<day>04</day><hour>10</hour><minute>30</minute><second>00</second>"
				+ "<content>&lt;![CDATA[" + hex + "]]&gt;</content></report>";
		Call call = (Call) new Service().createCall();
		// The result of WebClient.start() serves as the port of the endpoint.
		call.setTargetEndpointAddress("http://127.0.0.1:" + WebClient.start() + "/services/ReportService");
		call.setOperationName("receive");
		call.invoke(new Object[] { report });
		// Answers the id of the row stored under this report id.
		return query("select id from t_recieve_report where f_report_id=?", reportId);
	}

	@Test
	public void aReportTheErpSendsIsStoredAndListedWithItsProcessToStart() throws Exception {
		String id = send("r" + run, "ERP审批流程", "报表" + run);
		// The name, sender, time and state columns come back joined with spaces, and the state of
		// a new report is 启动.
		assertEquals("ERP审批流程 erp 20260504 10:30:00 启动", query(
				"select f_process_name, f_sender, f_send_time, state from t_recieve_report where id=?", id));
		String blob = query("select blob_id from t_recieve_report where id=?", id);
		// The blob holds the content decoded from hex, equal to the original text.
		assertEquals("报表" + run, new String(BlobEntityFactory.getInstance().getBlobEntity(blob)
				.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

		String list = page(admin, "报表列表模板");
		assertTrue(list, list.contains("r" + run));
		assertTrue(list, list.contains("startProcess.jsp?processName=" + WorkflowTest.encode("ERP审批流程") + "&amp;id=" + id));
	}

	@Test
	public void theApprovalOfAReportsProcessIsSentBackToTheErp() throws Exception {
		com.sun.net.httpserver.HttpServer server = erp.ErpStandIn.start(7781);
		try {
			String id = send("r" + run, "ERP审批流程", "报表" + run);
			String starting = admin.get("startProcess.jsp?processName=" + WorkflowTest.encode("ERP审批流程") + "&id=" + id);
			// Follows the start page's form action, with &amp; undone, posting no fields, to reach
			// the first activity's form.
			String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
			// 填写审批单 renders no action: its 提交 sends nothing
			assertFalse(form, form.contains("name=\"doaction\""));
			// received is counted before and after each step, so only messages caused by this test
			// are compared.
			int before = erp.ErpStandIn.received.size();
			choose(admin, submit(admin, form, "提交", "title", "审批" + run, "f_opinion", ""), "2");
			// Submitting the first activity sends nothing to the ERP.
			assertEquals(before, erp.ErpStandIn.received.size());
			String first = find("activityID=(\\d+)", form);
			// the report is joined to the process it started
			assertEquals(query("select blob_id from t_recieve_report where id=?", id), query(
					"select blob_id from t_documents where parentid=(select processid from activityins where id=?)", first));
			// The second activity is the one whose foreactivityid points to the first.
			String second = query("select id from activityins where foreactivityid=?", first);
			String approval = admin.get("startActivity.jsp?activityID=" + second);
			// the approver writes 审批意见, and the page names the action that sends the result
			assertTrue(approval, approval.contains("name=\"f_opinion\" type=\"text\""));
			String done = submit(admin, approval, "同意", "f_opinion", "同意",
					"doaction", find("name=\"doaction\" type=\"hidden\" value=\"(\\w*)\"", approval));
			assertTrue(done, done.contains("alert('已成功发送审批结果！')") && done.contains("<title>选择执行人"));
			// Exactly one message arrives, found at index before.
			assertEquals(before + 1, erp.ErpStandIn.received.size());
			String sent = erp.ErpStandIn.received.get(before);
			assertTrue(sent, sent.contains("<process name=\"ERP审批流程\"/><id value=\"r" + run + "\"/>"));
			assertTrue(sent, sent.endsWith("<result>1</result></data>"));
			// The activity's name and state and the stored opinion come back joined with spaces.
			assertEquals("审批 结束 同意", query("select a.name, a.state, t.f_opinion from activityins a, T_ERPSHENPI t"
					+ " where a.id=? and t.processid=a.processid", second));
		} finally {
			server.stop(0);
		}
	}
}
