package com.syratra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.WebClient;
import com.syratra.dbtools.ConnectionPool;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Common phrases, login statistics and user lists, and the user and role pickers, through the pages. */
public class UserPagesTest {
	private final String run = Long.toString(System.nanoTime(), 36);

	static WebClient login(String name, String password) throws Exception {
		WebClient client = new WebClient();
		String page = client.get("");
		client.post("page.jsp?pagename=" + WebClient.pageName(page),
				fields("loginUser", name, "password", password, "authenticationModel", "simple"));
		return client;
	}

	static String page(WebClient client, String template, String query) throws Exception {
		return client.get("page.jsp?templatename=" + URLEncoder.encode(template, StandardCharsets.UTF_8) + query);
	}

	static Map<String, String> fields(String... pairs) {
		Map<String, String> result = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			result.put(pairs[i], pairs[i + 1]);
		return result;
	}

	static String query(String sql, String value) throws Exception {
		Connection c = ConnectionPool.getDBConnection();
		try (PreparedStatement s = c.prepareStatement(sql)) {
			s.setString(1, value);
			ResultSet rs = s.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ConnectionPool.putDBConnection(c);
		}
	}

	@Test
	public void commonPhrasesAreAddedAndEditedPerUser() throws Exception {
		WebClient admin = login("admin", "admin");
		String phrase = "同意" + run;
		String form = page(admin, "常用语模板", "&parentid=0");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields("content", phrase));
		String id = query("select id from signtable where content=?", phrase);
		assertEquals("2", query("select userid from signtable where id=?", id));
		assertTrue(page(admin, "常用语列表模板", "").contains("<td type=\"td\">" + phrase + "</td>"));
		// opening a phrase shows it and keeps it; saving changes it
		String edit = page(admin, "常用语模板", "&id=" + id);
		assertTrue(edit.contains("value=\"" + phrase + "\""));
		admin.post("page.jsp?pagename=" + WebClient.pageName(edit), fields("content", "已阅" + run));
		assertEquals("已阅" + run, query("select content from signtable where id=?", id));
		assertFalse(page(login("zhangsan", "zhangsan"), "常用语列表模板", "").contains(run));
	}
}
