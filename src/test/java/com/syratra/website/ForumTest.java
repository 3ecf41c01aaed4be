/*
 * Drives the forum and the chat room end to end through WebClient sessions, checking both the HTML
 * that comes back and the rows left in the database. Each test logs admin in, builds boards with
 * addBoard, and creates users with newUser, which writes straight to t_user. Rights are given
 * through grant, and posts are written with write. post sends its values to the page name that
 * WebClient.pageName reads from the HTML it is given, so every submit needs the markup of a page
 * fetched earlier in the same session. Every name carries the run suffix, so the helpers can read
 * ids back by name.
 */
package com.syratra.website;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.EntityManager;
import com.syratra.LoginTest;
import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.WebClient;
import com.syratra.dbtools.DBTools;
import com.syratra.user.User;
import com.syratra.website.chatroom.ChatRoomManage;
import com.syratra.website.chatroom.Message;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** The forum (boards, topics, replies, member settings, rights, a closed board) and the chat room, through the pages. */
public class ForumTest {
	WebClient admin;
	/**
	 * Holds up to six decimal digits of the clock, appended to every board, user, title and
	 * nickname. For example, a nanoTime of 123456789012 gives "789012", which turns the board name
	 * into "论坛789012".
	 */
	String run = Long.toString(System.nanoTime() % 1000000);

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** A user of the root organisation, logged in. */
	static WebClient newUser(String ename) throws Exception {
		// The password equals the ename, so the login below can reuse the ename for both values.
		// parentid 1 places the user under the root organisation.
		Hashtable<String, String> ht = new Hashtable<>(fields("ename", ename, "password", ename, "roles", "", "f_using",
				"是", "deleted", "false", "name", "名" + ename, "parentid", "1", "resourcetype", "user", "tablename", "t_user"));
		// The id is taken from SequenceFind before the insert, and the same table is then used
		// both for the row and for the User object.
		ht.put("id", Integer.toString(SequenceFind.getID()));
		DBTools.insert("t_user", ht);
		// Besides the database row, the user is added to EntityManager.getInstance() and given its
		// relations before it logs in.
		User user = new User(ht);
		EntityManager.getInstance().add(user);
		user.createRelation();
		WebClient client = new WebClient();
		LoginTest.login(client, ename, ename);
		return client;
	}

	static String post(WebClient client, String form, String... values) throws Exception {
		// The values are read in name/value pairs by fields; the target page name comes from the
		// form's HTML, not from a template name.
		return client.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	String addBoard(String parentId, String name, String state) throws Exception {
		// The new board's id is read back by its name, so each name must be unique; the run suffix
		// keeps it that way. The state is 开放 at creation, and one board is later switched to 关闭
		// through the same template opened by id.
		post(admin, page(admin, "板块模板", "&parentid=" + parentId), "action", "confirm", "name", name, "f_description",
				"说明", "f_state", state);
		return query("select id from t_oaspace where name=?", name);
	}

	/** 授权策略模板: gives the user the rights ticked on the board and the boards under it. */
	void grant(String ename, String board, String... rights) throws Exception {
		// The policy form is opened for the user's id, looked up by ename, on the given board.
		String form = page(admin, "授权策略模板", "&resourceid=" + query("select id from t_user where ename=?", ename)
				+ "&point=" + board);
		// Each right is ticked by its own post of action "<right>true" against the same form page,
		// and only then is the confirm sent.
		for (String right : rights)
			post(admin, form, "action", right + "true");
		// isinherit 否 and isinherit2 是 are sent with empty resource selections.
		post(admin, form, "action", "confirm", "isinherit", "否", "isinherit2", "是", "resourceselected", "",
				"byresourceselected", "");
	}

	String write(WebClient client, String template, String parentId, String title) throws Exception {
		// The template decides what is written: for 帖子编辑模板 the parentId is a board, and for 帖子回复模板
		// it is the topic being answered. The content is "内容" plus the title, which the topic page
		// checks later.
		post(client, page(client, template, "&parentid=" + parentId), "action", "confirm", "title", title, "content",
				"内容" + title);
		return query("select id from t_oapost where title=?", title);
	}

	@Test
	public void topicsAndRepliesAreListedAndCountedAndPagedByTheMemberSettings() throws Exception {
		String root = addBoard("1", "论坛" + run, "开放");
		String board = addBoard(root, "板块" + run, "开放");
		WebClient user = newUser("bbs" + run);
		grant("bbs" + run, root, "维护帖子");
		// With one topic and one post per page, two topics give two list pages, and a topic with
		// one reply gives two floor pages.
		post(user, page(user, "会员资料模板"), "action", "confirm", "f_nickname", "昵称" + run, "f_themesperpage", "1",
				"f_postsperpage", "1", "f_isopen", "是");

		String first = write(user, "帖子编辑模板", board, "主题甲" + run);
		write(user, "帖子编辑模板", board, "主题乙" + run);
		String reply = write(user, "帖子回复模板", first, "回复" + run);
		// The author's count is 3: two topics plus one reply.
		assertEquals("3", query("select f_postcount from t_personalinfo where f_nickname=?", "昵称" + run));

		String boards = page(user, "板块维护模板", "&point=" + root);
		// The child board's row carries its description and the two figures 2 and 3, which match
		// the two topics and the three posts written.
		assertTrue(boards, boards.contains("板块" + run + "<br/>说明</td><td type=\"td\">2</td><td type=\"td\">3</td>"));
		String themes = page(user, "主题维护模板", "&point=" + board);
		// Counting the split pieces finds how many topic links the page holds; themesperpage 1
		// allows only one.
		assertEquals(1, themes.split("帖子查看模板").length - 1);
		assertTrue(themes.contains("共 <span type=\"totalPage\">2</span> 页"));

		String topic = page(user, "帖子查看模板", "&id=" + first + "&parentid=" + board);
		assertTrue(topic, topic.contains("<context name=\"content\">内容主题甲" + run + "</context>"));
		assertTrue(topic.contains("<member name=\"f_nickname\">昵称" + run + "</member>"));
		assertFalse("one floor a page", topic.contains("内容回复" + run));
		assertTrue(topic.contains("共 <span type=\"totalPage\">2</span> 页"));
		// Opening the topic once raised its view count to 1.
		assertEquals("1", query("select f_viewcount from t_oapost where id=?", first));
		themes = page(user, "主题维护模板", "&point=" + board);
		// After that view, the 主题甲 row is followed by two cells of 1, which match the one reply
		// and the one view recorded above.
		assertTrue(themes, themes.matches("(?s).*主题甲" + run + "</a></td>.*?<td type=\"td\">1</td><td type=\"td\">1</td>.*"));
		// an edit keeps the post's views and the author's count
		post(user, page(user, "帖子编辑模板", "&id=" + first), "action", "confirm", "title", "主题甲" + run, "content", "改" + run);
		assertEquals("1 改" + run, query("select f_viewcount, content from t_oapost where id=?", first));
		assertEquals("3", query("select f_postcount from t_personalinfo where f_nickname=?", "昵称" + run));

		String forum = page(user, "论坛模板");
		assertTrue(forum.contains("<nickname>昵称" + run + "</nickname>"));
		assertTrue(forum.contains("templatename=板块维护模板&amp;point=" + root + "')\" type=\"nodelink\">论坛" + run));
		assertTrue(forum, forum.contains("<a href=\"#\" name=\"" + root + "\""));
		// The first point_N field on the forum page is posted with the root id, so the root node
		// opens and lists its child board as a link to 主题维护模板.
		forum = post(user, forum, find("name=\"(point_\\d+)\"", forum), root);
		assertTrue(forum, forum.contains("templatename=主题维护模板&amp;point=" + board + "')\" type=\"nodelink\">板块" + run));

		// The number of the pager component on the topic page names its fields. Posting "next"
		// with page 1 and one row per page moves to the second floor, which holds the reply.
		String floors = find("name=\"(\\d+)\\.pagenumber\"", topic);
		topic = post(user, topic, "a" + floors + "_option", "next", floors + ".pagenumber", "1", floors + ".rownumber", "1",
				"action", "", "comid", "");
		assertTrue(topic, topic.contains("<context name=\"content\">内容回复" + run + "</context>"));
		// puttop marks the topic with f_istop true and answers with the same topic page.
		topic = post(user, topic, "action", "puttop");
		assertTrue(topic, topic.contains("<themetitle>主题甲" + run + "</themetitle>"));
		assertEquals("true", query("select f_istop from t_oapost where id=?", first));
		// deleteselected removes the post whose id is sent in comid. The empty query result that
		// follows means no row is left.
		topic = post(user, topic, "action", "deleteselected", "comid", reply);
		assertTrue(topic, topic.contains("<themetitle>主题甲" + run + "</themetitle>"));
		assertEquals("", query("select id from t_oapost where id=?", reply));
	}

	@Test
	public void deletingNeedsItsRightAndAClosedBoardOpensTheClosedPage() throws Exception {
		String root = addBoard("1", "论坛" + run, "开放");
		String board = addBoard(root, "板块" + run, "开放");
		String closed = addBoard("1", "关闭" + run, "开放");
		WebClient user = newUser("bbr" + run);
		// The user gets only 编辑版块, while admin gets every right, so the same pages can be compared
		// with and without 删除版块.
		grant("bbr" + run, root, "编辑版块");
		grant("admin", root, "编辑版块", "删除版块", "维护帖子");
		post(user, page(user, "会员资料模板"), "action", "confirm", "f_nickname", "作者" + run, "f_themesperpage", "10",
				"f_postsperpage", "10", "f_isopen", "是");
		String topic = write(user, "帖子编辑模板", board, "主题" + run);
		String reply = write(user, "帖子回复模板", topic, "回复" + run);

		// Without the delete right, neither the topic list's del(...) links nor the board list's
		// 删除所选 button are rendered.
		assertFalse(page(user, "主题维护模板", "&point=" + board).contains("del('"));
		assertFalse(page(user, "板块维护模板", "&point=" + root).contains("删除所选"));
		String themes = page(admin, "主题维护模板", "&point=" + board);
		assertTrue(themes.contains("del('主题" + run + "_" + topic + "','" + topic + "')"));
		// The checkbox field is found by its resultdarpent_N name and posted with the topic id;
		// the reply under the topic goes with it.
		post(admin, themes, "action", "deleteselected", find("name=\"(resultdarpent_\\d+)\"", themes), topic);
		assertEquals("0", query("select count(*) from t_oapost where id=?", topic));
		assertEquals("0", query("select count(*) from t_oapost where id=?", reply));

		// A fresh topic is written so the board delete can be seen to take the board's posts too.
		String left = write(user, "帖子编辑模板", board, "留" + run);
		String mine = page(user, "板块维护模板", "&point=" + root);
		post(user, mine, "action", "deleteselected", find("name=\"(resultdarpent_\\d+)\"", mine), board);
		assertEquals("without 删除版块 nothing is deleted", board, query("select id from t_oaspace where id=?", board));
		String boards = page(admin, "板块维护模板", "&point=" + root);
		post(admin, boards, "action", "deleteselected", find("name=\"(resultdarpent_\\d+)\"", boards), board);
		assertEquals("", query("select id from t_oaspace where id=?", board));
		assertEquals("0", query("select count(*) from t_oapost where id=?", left));

		// The third board is reopened by id and saved as 关闭. The forum tree then links it to
		// 板块关闭模板 instead of the topic list.
		post(admin, page(admin, "板块模板", "&id=" + closed), "action", "confirm", "name", "关闭" + run, "f_state", "关闭");
		assertEquals("关闭", query("select f_state from t_oaspace where id=?", closed));
		String forum = page(user, "论坛模板");
		assertTrue(forum, forum.contains("templatename=板块关闭模板&amp;point=" + closed + "')\" type=\"nodelink\">关闭" + run));
		assertTrue(page(user, "板块关闭模板").contains("本板块已关闭"));
	}

	@Test
	public void theChatRoomShowsPublicPrivateAndSystemMessagesAndWhoIsIn() throws Exception {
		WebClient a = newUser("cha" + run), b = newUser("chb" + run), c = newUser("chc" + run);
		String room = page(a, "聊天室模板");
		page(b, "聊天室模板");
		// The room page of the third user lists the first two users by display name, in the order
		// they entered.
		assertTrue(page(c, "聊天室模板").matches("(?s).*username=\"名cha" + run + "\".*username=\"名chb" + run + "\".*"));
		String bid = query("select id from t_user where ename=?", "chb" + run);
		// An empty useridsayto sends to everyone; the second post names b's id and sets private.
		post(a, room, "parentid", "chatroom", "content", "大家好" + run, "useridsayto", "", "color", "color:#ff0000");
		post(a, room, "parentid", "chatroom", "content", "悄悄话" + run, "useridsayto", bid, "private", "true",
				"color", "color:#000000");

		String seenByB = b.get("chatroom.jsp");
		// b's view holds the login notice for c, the public line, and the private line addressed
		// to b.
		assertTrue(seenByB, seenByB.contains("名chc" + run + " is logining"));
		assertTrue(seenByB.contains("名cha" + run + " 说：大家好" + run + "</p>"));
		assertTrue(seenByB.contains("[悄悄话] 名cha" + run + " 对 名chb" + run + " 说：悄悄话" + run));
		String seenByC = c.get("chatroom.jsp");
		// c sees only the public message.
		assertTrue(seenByC.contains("大家好" + run) && !seenByC.contains("悄悄话" + run));
		// the room keeps its last messages in a ring; a message written after it wraps round still reaches b
		ChatRoomManage manager = (ChatRoomManage) ManagerGroup.getManagerGroup().getManager("chatroom");
		// One filler is added for each index from getTop() to getSize(). For example, with a size
		// of 50 and a top of 7 that is 43 messages, so the next post is written after the wrap.
		for (int i = manager.getTop(); i < manager.getSize(); i++)
			manager.add(new Message("满" + i));
		post(a, room, "parentid", "chatroom", "content", "绕回" + run, "useridsayto", "", "color", "color:#000000");
		assertTrue(b.get("chatroom.jsp").contains("绕回" + run));

		// A second login of the same user is a new session, and it still receives messages once it
		// has opened the room.
		WebClient again = new WebClient();
		LoginTest.login(again, "chc" + run, "chc" + run);
		page(again, "聊天室模板");
		post(a, room, "parentid", "chatroom", "content", "再见" + run, "useridsayto", "", "color", "color:#000000");
		assertTrue("a new session of chc sees it", again.get("chatroom.jsp").contains("再见" + run));
	}

	@Test
	public void theSecondForumShowsItsSpacesTopicsContentAndRepliesAndTheMemberList() throws Exception {
		// The second forum stores spaces in t_infospace and posts in t_forumpost, not in t_oaspace
		// and t_oapost.
		post(admin, page(admin, "讨论区编辑模板", "&parentid=1"), "action", "confirm", "name", "讨论区" + run);
		String space = query("select id from t_infospace where name=?", "讨论区" + run);
		assertTrue(page(admin, "讨论区模板").contains("point=" + space + "')\" type=\"nodelink\">讨论区" + run));
		WebClient user = newUser("bbi" + run);
		post(user, page(user, "帖子发表模板", "&parentid=" + space), "action", "confirm", "title", "话题" + run,
				"content", "甲\n乙");
		String topic = query("select id from t_forumpost where title=?", "话题" + run);

		String view = page(user, "帖子内容模板", "&contentid=" + topic + "&point=" + topic);
		assertTrue(view, view.matches("(?s).*<span author=\"true\">名bbi" + run + "</span>.*甲\\s*<br>\\s*乙\\s*<br>.*"));
		// A contentid with no row still renders the page with its newpost field.
		assertTrue("a post that is gone shows the page", page(user, "帖子内容模板", "&contentid=0&point=0").contains("name=\"newpost\""));
		// A reply is sent through the newpost field of the view page and shown with the replier's
		// display name.
		String replied = post(user, view, "newpost", "回复" + run, "posticon", "");
		assertTrue(replied, replied.matches("(?s).*回复人：名bbi" + run + "</span>.*回复" + run + "\\s*<br>.*"));
		String list = page(user, "帖子列表模板", "&point=" + space);
		assertTrue(list, list.contains("contentid=" + topic + "&amp;point=" + topic + "')\" type=\"link\">话题" + run
				+ "</a></td><td type=\"td\">1/2</td>"));
		// The topic's checkbox, named by its id, appears for its author but not for admin.
		assertTrue("the author may change it", list.contains("name=\"" + topic + "\""));
		assertFalse(page(admin, "帖子列表模板", "&point=" + space).contains("name=\"" + topic + "\""));

		post(user, page(user, "会员资料模板"), "action", "confirm", "f_nickname", "网名" + run, "f_themesperpage", "10",
				"f_postsperpage", "10", "f_isopen", "是");
		String members = page(admin, "会员列表模板");
		assertTrue(members, members.contains("<td type=\"td\">网名" + run + "</td>"));
	}
}
