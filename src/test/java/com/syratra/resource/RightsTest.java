package com.syratra.resource;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.LoginTest;
import com.syratra.SequenceFind;
import com.syratra.WebClient;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** Functions and menus, rights and authorisation policies, through the pages. */
public class RightsTest {
	WebClient admin;
	String run = Long.toString(System.nanoTime() % 1000000);

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** A user of the root organisation, created as the user pages do: its row and its entity. */
	static User newUser(String ename) throws Exception {
		Hashtable<String, String> ht = new Hashtable<>();
		ht.put("id", Integer.toString(SequenceFind.getID()));
		ht.put("ename", ename);
		ht.put("password", ename);
		ht.put("name", ename);
		ht.put("parentid", "1");
		ht.put("resourcetype", "user");
		ht.put("roles", "");
		ht.put("f_using", "是");
		ht.put("deleted", "false");
		ht.put("entitytype", "com.syratra.user.User");
		ht.put("tablename", "t_user");
		DBTools.insert("t_user", ht);
		User user = new User(ht);
		EntityManager.getInstance().add(user);
		user.createRelation();
		return user;
	}

	/** Adds a function under the given one with 功能维护模板; answers its id. */
	String addFunction(String parentId, String name, String link) throws Exception {
		String form = page(admin, "功能维护模板", "&parentid=" + parentId);
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("name", name, "link", link,
				"resourcetype", "function"));
		return query("select id from t_function where name=?", name);
	}

	/** Ticks the given resources in the grant tree opened for the resource id. */
	String grant(String template, String id, String ticked) throws Exception {
		String tree = page(admin, template, "&id=" + id);
		return admin.post("page.jsp?pagename=" + WebClient.pageName(tree),
				fields(find("name=\"(a\\d+_result)\"", tree), ticked, "reallysubmit", "reall"));
	}

	@Test
	public void aFunctionGrantedToAUserIsInHisMenuAndStartsItsProcess() throws Exception {
		String office = addFunction("10", "办公" + run, "");
		String leave = addFunction(office, "请假" + run, "请假流程");
		assertEquals("startProcess.jsp?processName=请假流程", query("select link from t_function where id=?", leave));

		User user = newUser("f" + run);
		WebClient client = new WebClient();
		LoginTest.login(client, "f" + run, "f" + run);
		assertFalse(page(client, "功能菜单模板").contains("请假" + run));

		assertTrue(grant("功能授权模板", user.getID(), leave).contains("checked name=\"" + leave + "\""));
		assertEquals(leave, query("select resourceid from t_right where id=?",
				(String) user.getAttributes().get("rightid")));
		String main = page(client, "功能菜单模板");
		assertTrue(main, main.contains("<b>办公" + run + "</b>"));
		String link = find("window.open\\('(startProcess\\.jsp[^']*)'\\)\">请假" + run, main);
		String started = find("action=\"startActivity\\.jsp\\?activityID=(\\d+)", client.get(link));
		assertEquals("填写申请 " + user.getID(), query("select name || ' ' || userid from activityins where id=?", started));
	}
}
