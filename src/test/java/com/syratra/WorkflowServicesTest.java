/*
 * Tests the services around running processes: the process information and grouped to-do pages,
 * the AJAX form servlet, the REST check, the clean-up of invalid processes along with the
 * TestProcessEntity command, and the RMI signature service. Fixtures come from the shared
 * WorkflowTest sessions and helpers. Broken processes are inserted directly with ids drawn from
 * SequenceFind, so they cannot clash with ids the application hands out. The signature test
 * reaches the service through the registry bound when WebClient starts the server.
 */
package com.syratra;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.dbtools.ConnectionPool;
import com.syratra.sign.SignServiceRMI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.rmi.registry.LocateRegistry;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** The screens over running processes, the AJAX form, the REST resource, the clean-up and the signature service. */
public class WorkflowServicesTest {
	private final WorkflowTest w = new WorkflowTest();

	@Before
	public void login() throws Exception {
		w.login();
	}

	@Test
	public void processInformationIsSearchedAndEachProcessShowsItsFlow() throws Exception {
		String ended = w.sendToZhang("结束的");
		w.perform(w.zhang, ended, "同意");
		// This process stays in 审批, so it must not be listed among the ended ones.
		String open = query("select processid from activityins where id=?", w.sendToZhang("审批中"));
		String process = query("select processid from activityins where id=?", ended);
		String search = WebClient.pageName(page(w.admin, "流程信息模板"));
		String found = w.admin.post("page.jsp?pagename=" + search, fields("action", "search", "phase", "已结束"));
		// Cut before the participant table, so the first assertions see only the main result
		// table.
		String processes = found.substring(0, found.indexOf("<caption>参与人经办的流程"));
		assertTrue(processes.contains("<td type=\"td\">" + process + "</td>"));
		assertFalse(processes.contains("<td type=\"td\">" + open + "</td>"));
		// a participant's processes join the rows that the filters read
		assertTrue(w.admin.post("page.jsp?pagename=" + search, fields("action", "search", "user", "张三",
				"startdate", "20000101")).contains("<td type=\"td\">" + open + "</td>"));
		// a participant who is no user finds nothing
		String none = w.admin.post("page.jsp?pagename=" + search, fields("action", "search", "user", "无此人"));
		assertTrue(none, none.contains("<caption>参与人经办的流程"));
		assertFalse(none.substring(none.indexOf("<caption>参与人经办的流程")).contains("<td type=\"td\">" + open + "</td>"));
		// The ended process's row calls flow with its first activity id, which the flow page is
		// then given in both spellings of the parameter.
		String first = find("flow\\('activityid=(\\d+)','processid=" + process + "'\\)", found);
		String flow = page(w.admin, "流程流转模板", "&activityid=" + first, "&activityID=" + first, "&processid=" + process);
		assertTrue(flow.contains("<td type=\"td\">填写申请</td><td type=\"state\">结束</td><td type=\"time\">"));
		assertTrue(flow.contains("<td type=\"td\">审批</td><td type=\"state\">结束</td><td type=\"time\">"));
		assertTrue(flow.contains("style=\"display:none\""));

		// The grouped to-do page lists each activity with its definition id, such as 审批 with 6,
		// and lists the waiting items under that activity's caption.
		String items = w.zhang.post("page.jsp?pagename=" + WebClient.pageName(page(w.zhang, "分组待办模板")),
				fields("user", "张三", "proc", "请假流程"));
		assertTrue(items.contains("<td type=\"td\">审批</td><td type=\"id\">6</td>"));
		String approve = items.substring(items.indexOf("<caption>审批</caption>"));
		assertTrue(approve.contains("<td type=\"td\">" + open + "</td>"));
		// The ended process appears after the 本月已办 heading.
		assertTrue(items.substring(items.indexOf("本月已办")).contains("<td type=\"td\">" + process + "</td>"));
	}

	@Test
	public void aStepPostedByAjaxAnswersTheFormFieldsAsJson() throws Exception {
		String choice = page(w.admin, "任务选择模板");
		assertTrue(choice.contains("value=\"8\"><span field=\"name\">会签</span>"));
		// Posts the page number with defineid 8, the value of the 会签 option on the choice page.
		String json = w.admin.post("ajaxform", fields("pagename", WebClient.pageName(choice), "defineid", "8"));
		// the servlet answers in GBK, which the client reads as UTF-8
		String name = new String("会签".getBytes("GBK"), StandardCharsets.UTF_8);
		assertTrue(json, json.startsWith("{\"onload\":\"") && json.contains("\"fields\":{\"result\":\"" + name + "\""));
	}

	@Test
	public void finishedActivitiesAreCheckedThroughRest() throws Exception {
		assertEquals("ok", w.admin.get("rs/ea"));
	}

	@Test
	public void invalidProcessesAreClearedAndTheCommandListsActivitiesWithoutEntity() throws Exception {
		String valid = w.sendToZhang("有效");
		// Drawn from the sequence, so the inserted rows cannot collide with real ones.
		String id = Integer.toString(SequenceFind.getID());
		// a process whose definition is gone
		update("insert into processins (id, name, state, transferid) values (?, '已删除的流程', '开始', ?)", id, id);
		// An ended 填写申请 activity gives the fake process a child row.
		update("insert into activityins (id, name, defid, state, processid) values (?, '填写申请', '3', '结束', ?)", id, id);
		assertTrue(page(w.admin, "清除无效流程模板", "&action=clearInvalidProcess").contains("alert('提交成功!')"));
		assertEquals("0", query("select count(*) from processins where id=?", id));
		// The valid process's item survives the clean-up.
		assertEquals("1", query("select count(*) from activityins where id=?", valid));
		// a process whose form is gone: no transfer
		String gone = Integer.toString(SequenceFind.getID());
		// Its transferid points at no form row, so the command must report its activity.
		update("insert into processins (id, name, state, transferid) values (?, '请假流程', '开始', ?)", gone, gone);
		update("insert into activityins (id, name, defid, state, processid) values (?, '填写申请', '3', '结束', ?)", gone, gone);
		try {
			// The REST check must still answer ok with this row present.
			assertEquals("ok", w.admin.get("rs/ea"));
			String output = testProcessEntity();
			assertTrue(output, output.contains("activity:" + gone + "\n"));
			// The valid process's first activity has its entity, so it must not be listed.
			assertFalse(output.contains("activity:" + query("select foreactivityid from activityins where id=?", valid) + "\n"));
		} finally {
			// Children are deleted before their process.
			update("delete from activityins where id=?", gone);
			update("delete from processins where id=?", gone);
		}
	}

	/** Runs the command as the README does; answers its output once it has ended without error. */
	private String testProcessEntity() throws Exception {
		// the command opens its own registry, on a free port
		File config = Files.createTempDirectory("config").toFile();
		// replaceFirst changes only the first rmi port attribute. The copy sits in a temp
		// directory placed first on the class path, so it shadows the real properties.xml.
		String properties = new String(getClass().getResourceAsStream("/properties.xml").readAllBytes(), StandardCharsets.UTF_8);
		Files.writeString(new File(config, "properties.xml").toPath(), properties.replaceFirst("<rmi port=\"\\d+\"", "<rmi port=\"0\""));
		File log = new File(config, "output.txt");
		// Runs from src/main/webapp with the test class path, with stderr merged into the log
		// file.
		Process command = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-cp",
				config + File.pathSeparator + System.getProperty("java.class.path"), "TestProcessEntity")
				.directory(new File("src/main/webapp")).redirectErrorStream(true).redirectOutput(log).start();
		// Waits at most 60 seconds, then kills the process in any case so a hung command cannot
		// outlive the test. The output is read before the asserts so it can appear in their
		// messages.
		boolean ended = command.waitFor(60, TimeUnit.SECONDS);
		command.destroyForcibly();
		String output = Files.readString(log.toPath());
		assertTrue("the command ends", ended);
		assertEquals(output, 0, command.exitValue());
		return output;
	}

	@Test
	public void aSignatureIsSetAndReadOverRmiAndReadsLaterWrites() throws Exception {
		WebClient.start();
		SignServiceRMI signs = (SignServiceRMI) LocateRegistry.getRegistry("127.0.0.1",
				Integer.parseInt(PropertiesService.getProperty("rmi", "port"))).lookup("SignService");
		// An empty or a null id creates a new signature; two creations return different ids.
		String id = signs.setSign("", "张三的签名");
		assertFalse(id.equals(signs.setSign(null, "另一个")));
		assertEquals("张三的签名", signs.getSign(id));
		// A direct SQL change is seen by the next getSign.
		update("update t_sign set value='改过的签名' where id=?", id);
		assertEquals("改过的签名", signs.getSign(id));
		// An unknown id answers an empty string.
		assertEquals("", signs.getSign("没有这个签名"));
		update("update t_sign set value='再改过的' where id=?", id);
		assertEquals("再改过的", signs.getSign(id));
		// Passing an existing id overwrites that row.
		signs.setSign(id, "第三次");
		assertEquals("第三次", query("select value from t_sign where id=?", id));
	}

	/**
	 * Each value is bound to the next placeholder in order.
	 */
	private static void update(String sql, String... values) throws Exception {
		Connection c = ConnectionPool.getDBConnection();
		try (PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				s.setString(i + 1, values[i]);
			s.executeUpdate();
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}
}
