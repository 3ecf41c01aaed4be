/*
 * Tests admin's control over running 请假流程 instances. Each test sends a fresh request to user 3
 * through WorkflowTest.sendToZhang. It then opens a template page, posts field pairs back to that
 * page's number, and checks the result in activityins, processins and the log and delegation
 * tables through WorkflowTest.query. A WorkflowTest instance supplies the logged-in sessions and
 * the flow helpers, so its login runs before each test. States are compared as the space-joined
 * process and activity state, such as "开始 开始活动". Tests that add handover, delegation or seal rows
 * delete them in finally.
 */
package com.syratra;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.encode;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.WorkflowTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.dbtools.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Before;
import org.junit.Test;

/**
 * Monitoring, transmitting, handing over, terminating and consigning work items through the pages:
 * admin starts 请假流程 and sends it to 张三 (zhangsan, id 3); consignments run 委托子流程.
 */
public class WorkflowMonitorTest {
	private final WorkflowTest wf = new WorkflowTest();
	private WebClient admin;

	@Before
	public void login() throws Exception {
		wf.login();
		admin = wf.admin;
	}

	@Test
	public void theInitiatorSuspendsResumesCallsBackAndStopsThroughTheMonitor() throws Exception {
		String item = wf.sendToZhang("监控");
		// The monitor is opened through the activity that preceded the sent item, the first one of
		// the process.
		String first = query("select foreactivityid from activityins where id=?", item);
		String monitor = page(admin, "流程监控模板", "&activityid=" + first);
		// Suspending the whole process marks both the process and the activity 挂起.
		assertTrue(act(monitor, "suspendProcess", "").contains("【挂起】"));
		assertEquals("挂起 挂起", states(item));
		// Resuming puts the process back to 开始 and the activity back to 开始活动.
		act(monitor, "resumeProcess", "");
		assertEquals("开始 开始活动", states(item));
		assertTrue(act(monitor, "suspendActivity", item).contains("【挂起】"));
		assertTrue(act(monitor, "resumeActivity", item).contains("【开始活动】"));
		// Calling back deletes the sent item and reopens the first activity, from which the
		// process is then stopped.
		assertTrue(act(monitor, "callbackActivity", item).contains("alert('活动已被收回')"));
		assertEquals("", query("select id from activityins where id=?", item));
		assertEquals("开始 开始活动", states(first));
		act(monitor, "stopProcess", "");
		assertEquals("结束 终止", states(first));
	}

	@Test
	public void othersOnlyWatchAndOnlyASuspendedItemResumes() throws Exception {
		String item = wf.sendToZhang("旁观");
		String first = query("select foreactivityid from activityins where id=?", item);
		// A user who did not start the process sees the state but gets no checkboxes and no
		// suspend control.
		String watched = page(wf.zhang, "流程监控模板", "&activityid=" + first);
		assertTrue(watched.contains("的运行状态"));
		assertFalse(watched.contains("type=\"checkbox\"") || watched.contains("挂起流程"));
		String monitor = page(admin, "流程监控模板", "&activityid=" + first);
		// An item that was never suspended cannot be resumed: the page answers with a message and
		// the state stays unchanged.
		assertTrue(act(monitor, "resumeActivity", item).contains("必须是挂起状态才能重启"));
		assertEquals("开始 开始活动", states(item));
	}

	@Test
	public void transmittingGivesTheWaitingItemToOneChosenUserAndLogsWhoHadIt() throws Exception {
		String item = wf.sendToZhang("转发");
		String page = page(admin, "转发模板", "&activityID=" + item);
		// The chooser field is named a<digits>_result, differing per page, so it is read from the
		// page.
		String result = find("name=\"(a\\d+_result)\"", page);
		// Two ids are refused because transmitting takes exactly one user. The log check after it
		// shows the refusal wrote no 转发 entry.
		assertTrue(post(admin, page, "reallysubmit", "reall", result, "2,3").contains("alert('请选择一个人员')"));
		assertFalse(query("select operate from t_operatelog where processid=(select processid from activityins where id=?)",
				item).contains("转发"));
		assertTrue(post(admin, page, "reallysubmit", "reall", result, "2").contains("alert('转发成功')"));
		// After transmitting, the item belongs to user 2, and the log names the former and the new
		// holder.
		assertEquals("2", query("select userid from activityins where id=?", item));
		assertTrue(query("select operate from t_operatelog where processid=(select processid from activityins where id=?)",
				item).contains("将申请人系统管理员发给审批人张三的流转表单转发给审批人系统管理员"));
	}

	@Test
	public void aHandoverMovesTheHandersWaitingItemsOfTheGivenActivitiesAndIsRecorded() throws Exception {
		// User 3 consigns to himself, so he holds a waiting 委托子流程 item that the handover can move.
		String item = consign(wf.sendToZhang("交接"), "3");
		String page = page(admin, "事务交接模板", "&parentid=1");
		try {
			// Hands user 3's waiting 委托子流程 items of the activities listed in acts over to user 2.
			post(admin, page, "action", "confirm", "hander", "3", "accepter", "2", "process", "委托子流程", "acts", "6",
					"time", "20991231000000");
			assertEquals("2", query("select userid from activityins where id=?", item));
			assertEquals("2", query("select accepter from t_jiaojie where hander=? and process='委托子流程'", "3"));
		} finally {
			// The handover record is removed in finally so it cannot move user 3's items in later
			// tests.
			update("delete from t_jiaojie where hander=? and process='委托子流程'", "3");
		}
	}

	@Test
	public void terminatingEndsTheProcesssWaitingItems() throws Exception {
		String item = wf.sendToZhang("终止");
		String process = query("select processid from activityins where id=?", item);
		// Terminating ends the waiting item, while the process row stays 开始.
		post(admin, page(admin, "终止流程模板", "&processid=" + process), "action", "terminate", "processid", process);
		assertEquals("开始 终止", states(item));
	}

	@Test
	public void aConsignedItemGoesToTheDelegateWhenAcceptedAndBackWhenRefused() throws Exception {
		String consigned = wf.sendToZhang("委托");
		// Consigning ends the original item; the delegate's item belongs to a separate 委托子流程
		// process.
		String item = consign(consigned, "2");
		assertEquals("结束", query("select state from activityins where id=?", consigned));
		String form = admin.get("startActivity.jsp?activityID=" + item);
		// The delegate's form links back to the consigned item through done('activityID=...').
		assertTrue(form.contains("done('activityID=" + consigned + "')"));
		submit(admin, form, "返回", "isaccept", "同意");
		// Accepting gives the original item to user 2, records user 3 in weituoren, and ends the
		// consign process.
		assertEquals("开始活动 2 3", query("select state, userid, weituoren from activityins where id=?", consigned));
		assertEquals("结束", query("select state from processins where id=(select processid from activityins where id=?)", item));
		consigned = wf.sendToZhang("委托不同意");
		// Refusing leaves the item with user 3 and weituoren null, which query prints as "null".
		wf.perform(admin, consign(consigned, "2"), "返回", "isaccept", "不同意");
		assertEquals("开始活动 3 null", query("select state, userid, weituoren from activityins where id=?", consigned));
	}

	@Test
	public void aStandingDelegationSendsTheDelegatorsItemsToTheDelegateUntilEnded() throws Exception {
		// The href is HTML-escaped, so &amp; is turned back into & before it is fetched.
		String add = find("href=\"(page\\.jsp\\?templatename=[^\"]*)\"[^>]*>新建委托", page(admin, "委托列表模板"))
				.replace("&amp;", "&");
		// the delegator holds an e-seal, which the delegate is given with the item
		String seal = "委托章" + System.nanoTime();
		// The seal name carries nanoTime, so it is unique and its row can be found by name.
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(page(admin, "印章上传模板")),
				fields("sealname", seal, "companyname", "本单位", "action", "tijiao"), "file", "seal.png", "png");
		String sealId = query("select csealid from t_seal where csealname=?", seal);
		try {
			String count = query("select count(*) from t_wt where f_state=?", "正在委托");
			String form = admin.get(add);
			// Merely opening the new-delegation form must not add a 正在委托 row.
			assertEquals("opened, not saved", count, query("select count(*) from t_wt where f_state=?", "正在委托"));
			assertTrue(form.contains("name=\"委托子流程\""));
			// Saves a standing delegation from admin (user 2) to user 3 for 委托子流程.
			post(admin, form, "action", "confirm", "f_userid", "2", "weituouser", "系统管理员", "f_peopleinvited", "张三", "f_shiwu", "委托子流程",
					"f_state", "正在委托");
			// the processes one already delegates are not offered again
			assertFalse(admin.get(add).contains("name=\"委托子流程\""));
			// While the delegation stands, an item consigned to user 2 lands with user 3, and the
			// seal is granted to user 3 as well as to user 2.
			assertEquals("3", query("select userid from activityins where id=?", consign(wf.sendToZhang("长期委托"), "2")));
			assertEquals("2\n3", query("select cuserid from aip_user_seal where csealid=? order by cuserid", sealId));
			String id = find("edit\\('point=(\\d+)'\\)", page(admin, "委托列表模板"));
			// Saving the same delegation as 结束委托 ends it, so items consigned to user 2 stay with
			// user 2 again.
			post(admin, page(admin, "委托模板", "&id=" + id), "action", "confirm", "f_userid", "2", "weituouser", "系统管理员", "f_peopleinvited",
					"张三", "f_shiwu", "委托子流程", "f_state", "结束委托");
			assertEquals("2", query("select userid from activityins where id=?", consign(wf.sendToZhang("委托结束"), "2")));
		} finally {
			// Removes the delegation rows, the uploaded seal and its user grants, so reruns start
			// from the same state.
			update("delete from t_wt where weituouser is null or weituouser=?", "系统管理员");
			post(admin, page(admin, "个人印章模板"), "deleteid", query("select id from t_seal where csealid=?", sealId));
			update("delete from aip_user_seal where csealid=?", sealId);
		}
	}

	/** 张三 consigns his work item with its form's 委托 button to the delegate; returns the delegate's item. */
	private String consign(String item, String delegate) throws Exception {
		// Opens the item's form and follows its consign('foreActivityID=...') link into a new
		// 委托子流程 process. It then opens that process's first item, submits it with a title and
		// chooses the delegate. The delegate's item is the one created from that first item.
		String form = wf.zhang.get("startActivity.jsp?activityID=" + item);
		String start = wf.zhang.get("startProcess.jsp?processName=" + encode("委托子流程") + "&"
				+ find("consign\\('(foreActivityID=\\d+)'\\)", form));
		// The start page's form action is HTML-escaped, so &amp; is undone before posting with no
		// fields.
		String first = wf.zhang.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", start).replace("&amp;", "&"), fields());
		choose(wf.zhang, submit(wf.zhang, first, "提交", "title", "请代办"), delegate);
		return query("select id from activityins where foreactivityid=?", find("activityID=(\\d+)", first));
	}

	/** Posts the monitor's action for the ticked items; answers the page shown again. */
	private String act(String monitor, String action, String items) throws Exception {
		// The result field's name is read from the monitor page. items is a comma-joined id list,
		// empty for actions on the whole process.
		return post(admin, monitor, "action", action, find("name=\"(a\\d+_result)\"", monitor), items);
	}

	private static String post(WebClient client, String page, String... pairs) throws Exception {
		return client.post("page.jsp?pagename=" + WebClient.pageName(page), fields(pairs));
	}

	/** The process's state and the activity's state. */
	private static String states(String activity) throws Exception {
		return query("select p.state, a.state from activityins a, processins p where a.id=? and p.id=a.processid", activity);
	}

	/**
	 * The pooled connection is returned in finally even when the statement fails.
	 */
	private static void update(String sql, String value) throws Exception {
		Connection c = ConnectionPool.getDBConnection();
		try (PreparedStatement s = c.prepareStatement(sql)) {
			s.setString(1, value);
			s.executeUpdate();
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}
}
