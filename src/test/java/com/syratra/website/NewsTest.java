/*
 * Exercises news columns and items through the admin's session only. Each test adds its own
 * column, grants admin rights on it, and adds items through 新闻编辑模板. It then checks the rows in
 * t_content together with what the listing, reading, search and picture pages render. Release by
 * date is driven by checkRelease, which starts one pass of CheckRelease and polls the item's
 * state. The picture helper follows the upload answer to 图片预览模板 and returns the ../attackment/
 * address that the pages use.
 */
package com.syratra.website;

import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** News columns and items, their approval and publishing by date, picture news and attachments, through the pages. */
public class NewsTest {
	/**
	 * The clock is written in base 36 and appended to every column, title and keyword, so lookups
	 * by name find only this run's rows.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * Tomorrow is now plus 86400000 ms, which is 24 hours.
	 */
	private final String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	private String post(String form, String... values) throws Exception {
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form), fields(values));
	}

	/** Adds a column under the root organisation with 栏目模板; answers its id. */
	private String column() throws Exception {
		// One column is made per call, so the lookup by name returns a single id.
		post(page(admin, "栏目模板", "&parentid=1"), "action", "confirm", "name", "栏目" + run);
		return query("select id from t_column where name=?", "栏目" + run);
	}

	/** Gives admin the ticked rights on the column through 授权策略模板. */
	private void grant(String column, String... rights) throws Exception {
		// resourceid=2 is the same id that the first test expects in editoruser for the items
		// admin adds.
		String form = page(admin, "授权策略模板", "&resourceid=2&point=" + column);
		for (String right : rights)
			post(form, "action", right + "true");
		// Both inherit flags are 否 here, unlike the forum's grant.
		post(form, "action", "confirm", "isinherit", "否", "isinherit2", "否", "resourceselected", "", "byresourceselected", "");
	}

	/** Adds an item to the column with 新闻编辑模板; answers its id. */
	private String item(String column, String title, String template, String startdate) throws Exception {
		String form = page(admin, "新闻编辑模板", "&columnid=" + column);
		// An empty startdate or enddate is sent as-is; templatenames picks the page used to show
		// the item.
		post(form, "action", "confirm", "titlecontent", title, "keyword", "词" + run, "content", "正文" + run,
				"startdate", startdate, "enddate", "", "templatenames", template, "titlestyles", "默认");
		return query("select id from t_content where titlecontent=?", title);
	}

	private void edit(String id, String title, String... values) throws Exception {
		// The four fixed values come first and the extras follow. For example, edit(id, t,
		// "startdate", today) posts action, confirm, titlecontent, t, startdate, today.
		String[] all = new String[values.length + 4];
		System.arraycopy(new String[] { "action", "confirm", "titlecontent", title }, 0, all, 0, 4);
		System.arraycopy(values, 0, all, 4, values.length);
		post(page(admin, "新闻编辑模板", "&id=" + id), all);
	}

	/** One pass of the release thread, as the configured thread makes at its start. */
	private void checkRelease(String id, String state) throws Exception {
		// The static first flag is set to true by reflection, so the new thread runs as it would
		// on its first pass.
		Field first = CheckRelease.class.getDeclaredField("first");
		first.setAccessible(true);
		first.set(null, true);
		Thread pass = new CheckRelease();
		// The thread is a daemon, so a pass that keeps running does not keep the JVM alive after
		// the tests end.
		pass.setDaemon(true);
		pass.start();
		// Polls up to 100 times at 100 ms, about 10 seconds, until the state matches. The wait
		// does not fail by itself; the assertion that follows does.
		for (int i = 0; i < 100 && !state.equals(query("select state from t_content where id=?", id)); i++)
			Thread.sleep(100);
	}

	@Test
	public void anItemAddedWithTheRightIsListedReadAndFound() throws Exception {
		String column = column();
		// Before the grant, the title list offers no 添加新闻 link.
		assertFalse(page(admin, "news_title", "&columnid=" + column).contains("添加新闻"));
		grant(column, "编辑新闻");
		assertTrue(page(admin, "news_title", "&columnid=" + column).contains("新闻编辑模板&amp;columnid=" + column));

		String id = item(column, "新闻" + run, "新闻内容显示模板", "");
		// A new item starts as 未发布, with editoruser and parentid recorded in the same row.
		assertEquals("未发布 2 " + column, query("select state || ' ' || editoruser || ' ' || parentid from t_content where id=?", id));
		String mine = page(admin, "我的新闻模板");
		assertTrue(mine, mine.contains("新闻内容显示模板&amp;id=" + id + "')\" type=\"link\">新闻" + run + "</a>"));
		String other = item(column, "另一新闻" + run, "新闻内容显示模板", "");
		mine = page(admin, "我的新闻模板");
		// The checkbox named by the item id carries, in its onclick, the resultdarpent field that
		// deleteselected reads.
		post(mine, "action", "deleteselected", find("name=\"" + other + "\" onclick=\"check\\(this,'(resultdarpent_\\d+)'\\)\"", mine), other);
		assertEquals("", query("select id from t_content where id=?", other));
		String read = page(admin, "新闻内容显示模板", "&id=" + id);
		assertTrue(read, read.contains("<newstitle>新闻" + run + "</newstitle>") && read.contains("<newscontent>正文" + run + "</newscontent>"));
		// The search is run with the bare suffix, which is part of the keyword 词+run.
		String found = page(admin, "新闻搜索模板", "&keyword=" + run);
		assertTrue(found, found.contains("新闻内容显示模板&amp;id=" + id + "')\" type=\"link\">新闻" + run + "</a>"));
	}

	@Test
	public void anApprovedItemIsPublishedFromItsStartDateAndWithdrawnAtItsEndDate() throws Exception {
		String column = column();
		grant(column, "编辑新闻", "审核新闻");
		// This item starts today but is never approved; the other starts tomorrow and is approved.
		String waiting = item(column, "待审" + run, "新闻内容显示模板", today);
		String id = item(column, "定时" + run, "新闻内容显示模板", tomorrow);

		String list = page(admin, "新闻审核模板");
		assertEquals("listed once", 1, list.split("定时" + run).length - 1);
		// Posting the selection field with the id approves the item: isrelease becomes true, but
		// its state stays 未发布 until its start date.
		post(list, find("name=\"(resultdarpent_\\d+)\"", list), id);
		assertEquals("未发布 true", query("select state || ' ' || isrelease from t_content where id=?", id));
		assertFalse(page(admin, "news_title", "&columnid=" + column).contains("定时" + run));

		// Moving the start date to today lets the release pass publish the item and stamp
		// releasetime with today.
		edit(id, "定时" + run, "startdate", today);
		checkRelease(id, "已发布");
		assertEquals("已发布 " + today, query("select state || ' ' || releasetime from t_content where id=?", id));
		assertEquals("not approved, not published", "未发布", query("select state from t_content where id=?", waiting));
		assertTrue(page(admin, "news_title", "&columnid=" + column).contains("定时" + run));

		// An end date of today makes the next pass withdraw the item and clear isrelease.
		edit(id, "定时" + run, "enddate", today);
		checkRelease(id, "未发布");
		assertEquals("未发布 false", query("select state || ' ' || isrelease from t_content where id=?", id));
	}

	@Test
	public void aPictureOfAPictureItemIsShownThroughTheDownloadServlet() throws Exception {
		String column = column();
		grant(column, "编辑新闻");
		String id = item(column, "图片" + run, "图片新闻内容显示模板", "");
		String upload = page(admin, "图片上传模板", "&parentid=" + id);
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload), fields("action", "confirm", "illustrate", "图"),
				"file", "p" + run + ".png", "PNG" + run);
		String show = page(admin, "图片新闻内容显示模板", "&id=" + id);
		// The picture is served through annexDownloadConmponent, and a GET of that path returns
		// the uploaded bytes unchanged.
		String picture = find("<img[^>]*src=\"\\.\\./(annexDownloadConmponent\\?id=\\d+)\"", show);
		assertEquals("PNG" + run, admin.get(picture));
		assertTrue(show, show.contains("<newstitle>图片" + run + "</newstitle>"));
	}

	@Test
	public void anAttachmentUploadedToAnItemIsListedAndDownloadedWithItsBytes() throws Exception {
		String id = item(column(), "附件" + run, "新闻内容显示模板", "");
		String upload = page(admin, "新闻附件上传模板", "&parentid=" + id);
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload), fields(), "file", "a" + run + ".txt", "附件\r\n" + run);
		String show = page(admin, "新闻内容显示模板", "&id=" + id);
		// The stored file is attackment/<digits>_ followed by the extension, so the second upload,
		// which has no extension, ends in "_".
		String file = find("<a href=\"\\.\\./(attackment/\\d+_\\.txt)\">a" + run + "\\.txt</a>", show);
		assertEquals("附件\r\n" + run, admin.get(file));
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload), fields(), "file", "b" + run, "无扩展名" + run);
		show = page(admin, "新闻内容显示模板", "&id=" + id);
		assertEquals("无扩展名" + run, admin.get(find("<a href=\"\\.\\./(attackment/\\d+_)\">b" + run + "</a>", show)));
	}

	/** A picture uploaded with the 上传图片 button of the page; the upload's answer opens 图片预览模板 with its file. */
	private String picture(String page, String bytes) throws Exception {
		// The upload page's query string is read from the page's link and &amp; is unescaped, so
		// it can be passed on to page.
		String upload = page(admin, "新闻附件上传模板", find("templatename=新闻附件上传模板([^']*)'", page).replace("&amp;", "&"));
		String done = admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload), fields(), "file", "p" + run + ".png", bytes);
		String preview = find("location='page.jsp\\?templatename=图片预览模板([^']*)'", done).replace("&amp;", "&");
		assertTrue(page(admin, "图片预览模板", preview).contains("图片已加入"));
		// Everything after address= in the preview query is the file name, prefixed the way the
		// img src shows it.
		return "../attackment/" + find("address=(.*)", preview);
	}

	@Test
	public void aPictureAddedInTheEditFormIsShownInItsItemAndThePictureListsAndTheTextEditedOnline() throws Exception {
		String column = column();
		grant(column, "编辑新闻", "审核新闻");
		String form = page(admin, "新闻编辑模板", "&columnid=" + column);
		assertTrue(form, form.contains(">图片集新闻内容显示模板</option>"));
		Map<String, String> values = fields("action", "addimage", "titlecontent", "多图" + run, "keyword", "词" + run, "content",
				"正文" + run, "startdate", "", "enddate", "", "templatenames", "图片集新闻内容显示模板", "titlestyles", "默认");
		// addimage opens the picture-set display page for the item in the form, whose id is taken
		// from the window.open call. The same values are then posted again with confirm to save
		// the item.
		String opened = admin.post("page.jsp?pagename=" + WebClient.pageName(form), values);
		String component = find("window.open\\('page.jsp\\?templatename=图片集新闻内容显示模板&amp;id=(\\d+)'\\)", opened);
		String picture = picture(page(admin, "图片集新闻内容显示模板", "&id=" + component), "PNG" + run);
		values.put("action", "confirm");
		admin.post("page.jsp?pagename=" + WebClient.pageName(form), values);
		// Only one row carries the title, and its imageaddr is the uploaded picture.
		assertEquals("one row", picture + " 未发布", query("select imageaddr || ' ' || state from t_content where titlecontent=?", "多图" + run));
		String id = query("select id from t_content where titlecontent=?", "多图" + run);
		String show = page(admin, "图片集新闻内容显示模板", "&id=" + id);
		assertTrue(show, show.contains("<img alt=\"图片\" name=\"imageaddr\" picture=\"picture\" src=\"" + picture + "\""));
		// substring(3) drops the leading "../", so the path is fetched relative to the client's
		// base.
		assertEquals("PNG" + run, admin.get(picture.substring(3)));

		String list = page(admin, "新闻审核模板");
		post(list, find("name=\"(resultdarpent_\\d+)\"", list), id);
		String pictures = page(admin, "图片新闻列表模板", "&point=" + column);
		assertTrue(pictures, pictures.contains("图片集新闻内容显示模板&amp;id=" + id + "')\"") && pictures.contains("src=\"" + picture + "\""));

		String online = page(admin, "在线编辑模板", "&id=" + id);
		// The online editor loads temp/<id>.htm, which holds the current content; posting content
		// replaces it in the row.
		assertEquals("正文" + run, admin.get(find("src=\"\\.\\./(temp/" + id + "\\.htm)\"", online)));
		post(online, "content", "改" + run);
		assertEquals("改" + run, query("select content from t_content where id=?", id));
		assertTrue(page(admin, "图片集新闻内容显示模板", "&id=" + id).contains("<newscontent>改" + run + "</newscontent>"));
	}

	@Test
	public void aPictureNewsRowTakesThePictureOfItsForm() throws Exception {
		// The count taken before opening the form shows that opening 图片新闻添加模板 adds no row.
		String count = query("select count(*) from t_prcturenews where processid=?", "500");
		String form = page(admin, "图片新闻添加模板", "&parentid=500");
		assertEquals("opened, not saved", count, query("select count(*) from t_prcturenews where processid=?", "500"));
		String picture = picture(form, "PIC" + run);
		post(form, "action", "confirm", "title", "图" + run);
		assertEquals("500 " + picture, query("select processid || ' ' || imageaddr from t_prcturenews where title=?", "图" + run));
		String pictures = page(admin, "图片新闻表模板");
		assertTrue(pictures, pictures.contains("src=\"" + picture + "\""));
	}
}
