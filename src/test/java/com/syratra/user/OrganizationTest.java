/*
 * Drives the organisation pages as the administrator does: adding, editing, moving and deleting
 * departments and users, refusing taken names, role membership through several pages, and a user's
 * own password and tip settings. Each step fetches a page, posts to the page name read from it,
 * and checks both the reply and the rows read with value, a direct JDBC query through
 * ConnectionPool. Every name carries the run suffix, so lookups by name find only this run's rows.
 * The static helpers login, fields, find and value are reused by UserListsTest.
 */
package com.syratra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.EntityManagerRMI;
import com.syratra.PropertiesService;
import com.syratra.WebClient;
import com.syratra.dbtools.ConnectionPool;
import com.syratra.dbtools.DBTools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** The organisation pages, driven as the administrator does: departments and users under 本单位 (id 1). */
public class OrganizationTest {
	/**
	 * Base-36 nanoTime used as the suffix that keeps this run's names, login names and role names
	 * distinct.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		admin = new WebClient();
		login(admin, "admin", "admin");
	}

	/**
	 * Fetches the start page only to learn the login form's page name, then posts the credentials
	 * with simple authentication; callers look for the frame named right in the reply to tell
	 * whether the login succeeded.
	 */
	static String login(WebClient client, String name, String password) throws Exception {
		String page = client.get("");
		return client.post("page.jsp?pagename=" + WebClient.pageName(page),
				fields("loginUser", name, "password", password, "authenticationModel", "simple"));
	}

	@Test
	public void usersAndDepartmentsAreAddedEditedMovedAndDeleted() throws Exception {
		String from = addDepartment("1", "甲" + run), to = addDepartment("1", "乙" + run);
		assertTrue(save(page("用户模板", "&parentid=" + from), "name", "张" + run, "ename", "u" + run, "f_using", "是")
				.contains("提交成功"));
		String user = value("select id from t_user where ename=?", "u" + run);
		// A new user is stored under the department he was added from, with the password 000000
		// that later logins use; value joins the two columns with a space.
		assertEquals(from + " 000000", value("select parentid || ' ' || password from t_user where id=?", user));
		assertTrue(page("userManagerTable.html", "&point=" + from).contains(">张" + run + "</td>"));

		save(page("用户模板", "&id=" + user), "name", "王" + run, "ename", "u" + run, "f_using", "否");
		assertEquals("王" + run + " 否", value("select name || ' ' || f_using from t_user where id=?", user));
		// the tree holding the edited user still goes over RMI, as the designer's selectors fetch it
		assertEquals("1", ((EntityManagerRMI) LocateRegistry.getRegistry("127.0.0.1",
				Integer.parseInt(PropertiesService.getProperty("rmi", "port"))).lookup("EntityManager")).getRoot().getID());

		// The move page's tree result field receives the target department id, and the reply must
		// contain 移动成功.
		String move = page("用户移动模板", "&id=" + user);
		assertTrue(admin.post("page.jsp?pagename=" + WebClient.pageName(move),
				fields(find("check\\(this,'(a\\d+_result)'\\)", move), to, "reallysubmit", "reall")).contains("移动成功"));
		assertEquals(to, value("select parentid from t_user where id=?", user));
		assertTrue(page("userManagerTable.html", "&point=" + to).contains(">王" + run + "</td>"));
		assertFalse(page("userManagerTable.html", "&point=" + from).contains(">王" + run + "</td>"));

		// deleting a department deletes what it holds
		String list = page("userManagerTable.html", "&point=1");
		// Both departments are ticked at once as a comma-separated list in the field found by its
		// resultdarpent_ prefix.
		String deleted = admin.post("page.jsp?pagename=" + WebClient.pageName(list),
				fields(find("check\\(this,'(resultdarpent_\\d+)'\\)", list), from + "," + to, "action", "deleteselected"));
		assertFalse(deleted.contains("乙" + run));
		// The in-list mixes the bound parameter with an inlined id, so one query confirms that
		// both departments are gone.
		assertEquals("", value("select id from t_organization where id in (?, '" + from + "')", to));
		assertEquals("", value("select id from t_user where id=?", user));
	}

	@Test
	public void aTakenLoginNameOrASiblingDepartmentsNameIsRefused() throws Exception {
		// The login name admin is already in use, so the save is refused and no user with this
		// name appears.
		String refused = save(page("用户模板", "&parentid=1"), "name", "李" + run, "ename", "admin", "f_using", "是");
		assertTrue(refused.contains("alert('登录名已被使用')"));
		assertEquals("", value("select id from t_user where name=?", "李" + run));

		String department = addDepartment("1", "丙" + run);
		save(page("用户模板", "&parentid=" + department), "name", "李" + run, "ename", "v" + run, "f_using", "是");
		String user = value("select id from t_user where ename=?", "v" + run);
		// zhangsan is expected to be taken as well, so the rename is refused and the stored ename
		// stays unchanged.
		assertTrue(save(page("用户模板", "&id=" + user), "name", "李" + run, "ename", "zhangsan", "f_using", "是")
				.contains("alert('登录名已被使用')"));
		assertEquals("v" + run, value("select ename from t_user where id=?", user));
		// the refused name stays out of the user in memory: he logs in with his own, and a later save keeps it
		assertTrue(login(new WebClient(), "v" + run, "000000").contains("frame name=\"right\""));
		// This save leaves ename out, yet the stored ename stays the user's own.
		save(page("用户模板", "&id=" + user), "name", "李" + run, "f_using", "是");
		assertEquals("v" + run, value("select ename from t_user where id=?", user));

		// A second department with the same name under the same parent is refused; value would
		// answer two lines if a second row had been written.
		assertTrue(save(page("部门模板", "&parentid=1"), "name", "丙" + run).contains("wrongOrganizationMessageBox()"));
		assertEquals(department, value("select id from t_organization where name=?", "丙" + run));
	}

	@Test
	public void rolesGainAndLoseMembersThroughEachPage() throws Exception {
		String department = addDepartment("1", "丁" + run);
		String a = addUser(department, "a"), b = addUser(department, "b");
		save(page("角色模板", "&parentid=" + department), "name", "角色" + run);
		String role = value("select id from t_role where name=?", "角色" + run);
		// Splitting on the role's link text yields one more part than there are occurrences, so
		// length - 1 counts them, and one means the role is listed exactly once.
		assertEquals(1, page("角色列表模板", "").split(">角色" + run + "<").length - 1);

		String members = page("角色人员模板", "&point=" + role);
		assertTrue(admin.post("page.jsp?pagename=" + WebClient.pageName(members), fields("userid", a))
				.contains(">用户a" + run + "</td>"));
		// t_user.roles holds role ids, so a single membership reads back as just that id.
		assertEquals(role, value("select roles from t_user where id=?", a));
		assertTrue(page("岗位人员模板", "&point=" + role).contains(">用户a" + run + "</td>"));
		admin.post("page.jsp?pagename=" + WebClient.pageName(members), fields("deleteid", a));
		assertEquals("", value("select roles from t_user where id=?", a));

		// the tree adds a ticked user and takes him out when ticked again
		for (String expected : new String[] { role, "" }) {
			String tree = page("角色添加人员模板", "&id=" + role);
			admin.post("page.jsp?pagename=" + WebClient.pageName(tree),
					fields(find("check\\(this,'(a\\d+_result)'\\)", tree), b, "reallysubmit", "reall"));
			assertEquals(expected, value("select roles from t_user where id=?", b));
		}
		// ticking a department adds all its users
		String group = page("角色选人模板", "&parentid=" + role);
		admin.post("page.jsp?pagename=" + WebClient.pageName(group),
				fields(find("check\\(this,'(a\\d+_result)'\\)", group), department, "reallysubmit", "reall"));
		// min and max both equal the role only if every user of the department, a and b, now has
		// it.
		assertEquals(role + " " + role, value("select min(roles) || ' ' || max(roles) from t_user where parentid=?", department));

		save(page("角色模板", "&parentid=" + department), "name", "角色二" + run);
		String second = value("select id from t_role where name=?", "角色二" + run);
		// a certificate, a resource without a name, is kept while a role is added by its name
		String cert = page("证书上传模板", "");
		// The certificate is posted as a file part named file, with a.cer as its file name, under
		// action tijiao.
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(cert), fields("action", "tijiao"), "file", "a.cer", "c" + run);
		save(page("用户角色模板", "&userid=" + a), "selectedname", "角色二" + run);
		// roles is a comma-separated list in the order of joining: the first role, then the
		// second.
		assertEquals(role + "," + second, value("select roles from t_user where id=?", a));

		// the old data kept the members in t_role.users
		Hashtable<String, String> users = new Hashtable<>();
		users.put("users", b);
		// b is written into t_role.users of the second role directly, and the conversion page with
		// action dataDispose must carry that into b's roles after the role he already has.
		DBTools.update("t_role", second, users);
		page("角色人员数据转换模板", "&action=dataDispose");
		assertEquals(role + "," + second, value("select roles from t_user where id=?", b));
	}

	@Test
	public void aUserFindsOthersAndChangesHisOwnPasswordAndTips() throws Exception {
		String user = addUser(addDepartment("1", "戊" + run), "p");
		// The condition is URL-encoded; only the matching user may be listed, so zhangsan must not
		// appear.
		String found = page("用户信息查看模板", "&condition=" + URLEncoder.encode("ename=p" + run, StandardCharsets.UTF_8));
		assertTrue(found.contains(">用户p" + run + "</td><td type=\"td\">p" + run + "</td>"));
		assertFalse(found.contains(">zhangsan<"));

		WebClient client = new WebClient();
		assertTrue(login(client, "p" + run, "000000").contains("frame name=\"right\""));
		String form = client.get("page.jsp?templatename=" + URLEncoder.encode("修改密码模板", StandardCharsets.UTF_8));
		assertTrue(form.contains("value=\"用户p" + run + "\""));
		// Three attempts: a wrong old password, a confirmation that differs, then a correct one;
		// only the last may take, so the stored password ends as n plus run.
		String[][] tries = { { "wrong", "n" + run, "n" + run }, { "000000", "n" + run, "m" + run },
				{ "000000", "n" + run, "n" + run } };
		for (String[] t : tries)
			client.post("page.jsp?pagename=" + WebClient.pageName(form),
					fields("oldPassword", t[0], "newPassword", t[1], "affirmPassword", t[2]));
		assertEquals("n" + run, value("select password from t_user where id=?", user));
		// The new password now logs in, and the old 000000 no longer does.
		assertTrue(login(new WebClient(), "p" + run, "n" + run).contains("frame name=\"right\""));
		assertFalse(login(new WebClient(), "p" + run, "000000").contains("frame name=\"right\""));

		String tips = client.get("page.jsp?templatename=" + URLEncoder.encode("信息提示设置模板", StandardCharsets.UTF_8));
		client.post("page.jsp?pagename=" + WebClient.pageName(tips), fields("istip", "true", "tiptime", "5"));
		User self = (User) EntityManager.getInstance().getObject(user);
		assertTrue(self.getIsTip());
		// The tip time posted as 5 is kept as 300, sixty times the form value; both values are
		// read from the in-memory User, not from the database.
		assertEquals(300, self.getTipTime());
		client.post("page.jsp?pagename=" + WebClient.pageName(tips), fields("isshutdown", "关闭提示"));
		// isshutdown turns tips off on that same in-memory object.
		assertFalse(self.getIsTip());
	}

	/**
	 * Adds a user with display name 用户 plus name plus run and login name name plus run, and
	 * answers the new id read back by login name.
	 */
	private String addUser(String department, String name) throws Exception {
		save(page("用户模板", "&parentid=" + department), "name", "用户" + name + run, "ename", name + run, "f_using", "是");
		return value("select id from t_user where ename=?", name + run);
	}

	private String addDepartment(String parent, String name) throws Exception {
		// The test takes passwordupdate() in the reply as the sign that the department was saved.
		assertTrue(save(page("部门模板", "&parentid=" + parent), "name", name).contains("passwordupdate()"));
		return value("select id from t_organization where name=?", name);
	}

	private String page(String template, String query) throws Exception {
		return admin.get("page.jsp?templatename=" + URLEncoder.encode(template, StandardCharsets.UTF_8) + query);
	}

	/**
	 * action=confirm is always set, replacing any action given in values.
	 */
	private String save(String form, String... values) throws Exception {
		Map<String, String> data = fields(values);
		data.put("action", "confirm");
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form), data);
	}

	/**
	 * pairs must have an even length, or the last key throws ArrayIndexOutOfBoundsException; a
	 * repeated key keeps its later value.
	 */
	static Map<String, String> fields(String... pairs) {
		Map<String, String> result = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			result.put(pairs[i], pairs[i + 1]);
		return result;
	}

	/**
	 * Fails the test, with the regex as its message, when there is no match; otherwise answers
	 * group 1 of the first match.
	 */
	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex, m.find());
		return m.group(1);
	}

	/** The first column of the rows found, one per line. */
	static String value(String sql, String parameter) throws Exception {
		// The connection goes back to the pool in finally, even when preparing or running the
		// query throws.
		Connection c = ConnectionPool.getDBConnection();
		try (PreparedStatement s = c.prepareStatement(sql)) {
			s.setString(1, parameter);
			StringBuilder result = new StringBuilder();
			ResultSet rs = s.executeQuery();
			while (rs.next())
				result.append(result.length() > 0 ? "\n" : "").append(rs.getString(1) == null ? "" : rs.getString(1));
			return result.toString();
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}
}
