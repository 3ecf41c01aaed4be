package com.syratra;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.encode;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.perform;
import static com.syratra.WorkflowTest.query;
import static com.syratra.WorkflowTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The other transfer kinds (出差流程: one form per activity; 用车流程: actions per activity) and the
 * screens over finished work: search, the read-only form, urging and a process's attachments.
 */
public class WorkflowTransferTest {
	private WebClient admin;
	private WebClient zhang;

	@Before
	public void login() throws Exception {
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
		zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
	}

	@Test
	public void eachActivityFillsItsOwnFormAndAReturnedStepReopensTheEarlierOne() throws Exception {
		String form = start(admin, "出差流程");
		String first = find("activityID=(\\d+)", form);
		choose(admin, submit(admin, form, "提交", "title", "北京出差", "f_place", "北京"), "3");
		String approval = query("select id from activityins where foreactivityid=?", first);
		perform(zhang, approval, "退回", "f_opinion", "请补充");
		String again = query("select id from activityins where foreactivityid=?", approval);
		String reopened = admin.get("startActivity.jsp?activityID=" + again);
		assertTrue(reopened.contains("value=\"北京出差\""));
		choose(admin, submit(admin, reopened, "重新提交", "title", "上海出差", "f_place", "上海"), "3");
		String transfer = query("select id from t_multiformtransfer where processid="
				+ "(select processid from activityins where id=?)", first);
		assertEquals("上海出差 上海", query("select title, f_place from T_CHUCHAI where parentid=?", transfer));
		String application = query("select id from T_CHUCHAI where parentid=?", transfer);
		String opinion = query("select id from T_CHUCHAISP where parentid=? and f_opinion='请补充'", transfer);
		String map = ";" + query("select actentities from t_multiformtransfer where id=?", transfer) + ";";
		for (String entry : new String[] { first + ":" + application, again + ":" + application, approval + ":" + opinion })
			assertTrue(map, map.contains(";" + entry + ";"));
	}

	@Test
	public void onlyTheActionsTickedForTheActivityRunWhenItIsPerformed() throws Exception {
		String form = start(admin, "用车流程");
		String first = find("activityID=(\\d+)", form);
		choose(admin, submit(admin, form, "提交", "title", "去机场", "f_place", "机场"), "3");
		String process = query("select processid from activityins where id=?", first);
		assertEquals("去机场 null", query("select title, f_actiontime from T_YONGCHE where processid=?", process));
		perform(zhang, query("select id from activityins where foreactivityid=?", first), "派车");
		assertTrue(query("select f_actiontime from T_YONGCHE where processid=?", process).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("结束", query("select state from processins where id=?", process));
	}

	/** Starts the process from its start page; answers its first work item's form. */
	static String start(WebClient client, String process) throws Exception {
		String starting = client.get("startProcess.jsp?processName=" + encode(process));
		return client.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"),
				new java.util.HashMap<>());
	}
}
