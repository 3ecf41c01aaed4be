/*
 * Drives the application's pages through an admin WebClient and checks their effects with SQL
 * queries on the database. Names get the per-instance run suffix, so rows left by earlier runs
 * never match. The first test uploads a seal and a certificate, deletes the certificate, gives the
 * seal to user 3 and then deletes it. The second starts 请假流程 under its own client and checks the
 * body editor and the seal and handwriting control pages, all keyed on that process. The third
 * uploads a document template, grants its use, picks it in a tree and saves a body from it.
 */
package com.syratra.control;

import static com.syratra.WorkflowTest.choose;
import static com.syratra.WorkflowTest.fields;
import static com.syratra.WorkflowTest.find;
import static com.syratra.WorkflowTest.page;
import static com.syratra.WorkflowTest.query;
import static com.syratra.WorkflowTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratra.LoginTest;
import com.syratra.WebClient;
import com.syratra.WorkflowTest;

import org.junit.Before;
import org.junit.Test;

/** Seals and certificates of a user, the pages of the client controls, and document templates and bodies, through the pages. */
public class DocumentsTest {
	/**
	 * Base 36 of the nano clock, used as a short unique suffix; for example 1295 becomes "zz".
	 * JUnit builds a new instance for each test, so each test gets its own value.
	 */
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	/**
	 * Runs before every test, so each test starts with WebClient.start() already called and a
	 * freshly logged-in admin session.
	 */
	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	@Test
	public void aSealAndACertificateUploadedAreMirroredAndTheSealGivenToAnotherUserAndDeleted() throws Exception {
		String upload = page(admin, "印章上传模板");
		// The upload is posted to page.jsp under the page name read from the fetched HTML; the
		// file body is the string "png".
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload),
				fields("sealname", "公章" + run, "companyname", "本单位", "action", "tijiao"), "file", "seal.png", "png");
		// The t_seal row is found by its unique name, and its csealid then links to the aip_seal
		// and aip_user_seal rows the upload mirrors.
		String id = query("select id from t_seal where csealname=?", "公章" + run);
		String sealId = query("select csealid from t_seal where id=?", id);
		// query joins the columns of a row with a space, so "name company" is one string here.
		assertEquals("公章" + run + " 本单位", query("select csealname, csealcomname from aip_seal where csealid=?", sealId));
		// The uploader, admin, is expected as user 2, the same id the session lookup of the second
		// test uses.
		assertEquals("2", query("select cuserid from aip_user_seal where csealid=?", sealId));
		assertEquals("png", query("select bsealdata from aip_seal where csealid=?", sealId));
		String cert = page(admin, "证书上传模板");
		// The certificate's bytes are the unique "c" + run, so the mirrored aip_user_cert row can
		// be found by its content alone.
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(cert), fields("action", "tijiao"), "file", "a.cer", "c" + run);
		String certId = query("select cserialnumber from aip_user_cert where ccertdata=?", "c" + run);
		assertFalse("the certificate's bytes are mirrored", certId.isEmpty());
		String certs = page(admin, "个人证书模板");
		admin.post("page.jsp?pagename=" + WebClient.pageName(certs), fields("action", "delete", "deleteid",
				query("select id from t_cert where certid=?", certId)));
		// query answers "" when no row matches, which is how these checks express that a row is
		// gone.
		assertEquals("", query("select certid from t_cert where certid=?", certId));

		String give = page(admin, "印章分配模板");
		// The allocation page must already list the new seal before it can be given to user 3.
		assertTrue(give, give.contains("id=\"" + sealId + "\""));
		admin.post("page.jsp?pagename=" + WebClient.pageName(give), fields("sealid", sealId, "userid", "3"));
		// Several rows come back joined by newlines; ordered by cuserid, this shows that both
		// admin and user 3 now hold the seal.
		assertEquals("2\n3", query("select cuserid from aip_user_seal where csealid=? order by cuserid", sealId));

		String list = page(admin, "个人印章模板");
		// The personal list shows the seal's name in a cell and a del call carrying the t_seal id,
		// which is what the delete posts.
		assertTrue(list, list.contains("<td type=\"td\">公章" + run + "</td>") && list.contains("del('" + id + "')"));
		list = admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields("deleteid", id));
		assertTrue(list, !list.contains("公章" + run));
		// Deleting removes the aip_seal row and admin's link, but user 3's aip_user_seal row
		// stays.
		assertEquals("", query("select csealid from aip_seal where csealid=?", sealId));
		assertEquals("3", query("select cuserid from aip_user_seal where csealid=?", sealId));
	}

	@Test
	public void theControlPagesCarryTheModeOfTheStepAndKeepTheSealDataOfTheProcess() throws Exception {
		// A second client logs in through the seal login page with simple authentication instead
		// of LoginTest.
		WebClient seal = new WebClient();
		String login = page(seal, "电子印章登录模板");
		seal.post("page.jsp?pagename=" + WebClient.pageName(login),
				fields("loginUser", "admin", "password", "admin", "authenticationModel", "simple"));
		String starting = seal.get("startProcess.jsp?processName=" + WorkflowTest.encode("请假流程"));
		// The start form's action is taken from the HTML with &amp; turned back into &, then
		// posted empty to create the first activity.
		String form = seal.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		String first = find("activityID=(\\d+)", form);
		// The process id of the first activity is the key the control records are later stored
		// under.
		String process = query("select processid from activityins where id=?", first);

		// 填写申请 may read and write 新建公文, and there is no body yet
		String text = page(seal, "正文编辑模板", "&activityID=" + first);
		// For the first step the editor carries the process id, ".doc", the admin's display name
		// and the mode "1,0", and shows newtext without a style attribute because no body exists
		// yet.
		assertTrue(text, text.contains("'" + process + "','.doc','系统管理员','1,0'") && text.contains("name=\"newtext\"") && !text.contains("name=\"newtext\" style"));
		// The filled form is submitted and the next choice is answered with "3"; the next
		// activity, found by its foreactivityid, is then opened as zhangsan.
		choose(seal, submit(seal, form, "提交", "title", "正文" + run, "f_start", "2026-12-20", "f_end", "2026-12-22"), "3");
		WebClient zhang = new WebClient();
		LoginTest.login(zhang, "zhangsan", "zhangsan");
		text = page(zhang, "正文编辑模板", "&activityID=" + query("select id from activityins where foreactivityid=?", first));
		// For this step the mode is "0,0" and the newtext field is hidden.
		assertTrue(text, text.contains("'张三','0,0'") && text.contains("name=\"newtext\" style=\"display:none\""));

		String control = page(seal, "签章控件模板", "&activityID=" + first);
		// The seal control is initialised with the session id that aip_session holds for user 2,
		// the logged-in admin.
		assertTrue(control, control.contains("initSeal('" + query("select session_id from aip_session where my_user_id=?", "2")));
		String path = "page.jsp?pagename=" + WebClient.pageName(control);
		seal.post(path, fields("sealdata", "A" + run, "sealevent", "saveseal"));
		// A post with an empty sealevent still overwrites the saved data, so the record holds B
		// and not A.
		seal.post(path, fields("sealdata", "B" + run, "sealevent", ""));
		assertEquals("B" + run, query("select data from t_controlrecord where nodeid=? and controlname='sealcontrol'", process));
		assertTrue(page(seal, "签章控件模板", "&activityID=" + first).contains("value=\"B" + run + "\""));
		// deleteseal empties the hidden field and deletes the record; the following query leaves
		// out controlname, so no record of any control may remain for the process.
		String deleted = seal.post(path, fields("sealdata", "B" + run, "sealevent", "deleteseal"));
		assertTrue(deleted, deleted.contains("name=\"sealdata\" type=\"hidden\" value=\"\""));
		assertEquals("", query("select data from t_controlrecord where nodeid=?", process));

		String write = page(seal, "手写控件模板", "&activityID=" + first);
		String writePath = "page.jsp?pagename=" + WebClient.pageName(write);
		// The handwriting page keeps the same save-then-overwrite pattern but uses the fields sign
		// and event; the reload must show D.
		seal.post(writePath, fields("sign", "C" + run, "event", "saveseal"));
		seal.post(writePath, fields("sign", "D" + run, "event", ""));
		write = page(seal, "手写控件模板", "&activityID=" + first);
		assertTrue(write, write.contains("name=\"sign\" type=\"hidden\" value=\"D" + run + "\""));
	}

	@Test
	public void anUploadedTemplateIsPickedInTheTreeAndServedAndTheBodySavedFromItIsServedById() throws Exception {
		String upload = page(admin, "正文模板上传模板", "&parentid=1");
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(upload), fields("name", "模板" + run, "action", "confirm"),
				"file", "模板" + run + ".doc", "template " + run);
		String id = query("select id from t_documenttemplate where name=?", "模板" + run);
		// The grant takes two posts: first the 使用true action, then confirm with both inherit flags
		// 否 and empty selections.
		String grant = page(admin, "授权策略模板", "&resourceid=2&point=" + id);
		admin.post("page.jsp?pagename=" + WebClient.pageName(grant), fields("action", "使用true"));
		admin.post("page.jsp?pagename=" + WebClient.pageName(grant), fields("action", "confirm", "isinherit", "否",
				"isinherit2", "否", "resourceselected", "", "byresourceselected", ""));

		// A made-up process id serves as parentid for both the tree and the saved body, so the
		// body is found by it later.
		String process = "p" + run;
		String tree = page(admin, "正文模板选择树", "&userName=admin&readOnlyFlag=false&parentid=" + process);
		assertTrue(tree, tree.contains(">模板" + run + "</a><input name=\"模板" + run + ".doc\""));
		// The checkbox's field name is read from its check(this,...) call and posted with the
		// template's file name as its value.
		String edit = admin.post("page.jsp?pagename=" + WebClient.pageName(tree), fields(find("check\\(this,'(a\\d+_result)'\\)", tree),
				"模板" + run + ".doc", "reallysubmit", "reall", "action", "send", "parentid", process));
		String template = find("open\\('(getdoc\\?templatefilename=[^']*)'\\)", edit);
		// The edit page opens getdoc by template file name, which must serve the uploaded bytes
		// unchanged.
		assertEquals("template " + run, admin.get(template));
		// The body is uploaded to the docedit.jsp confirm action taken from the page and stored in
		// t_documents under the process id.
		admin.postFile(find("action=\"(docedit\\.jsp\\?sub=confirm[^\"]*)\"", edit).replace("&amp;", "&"), fields(), "file",
				"正文.doc", "body " + run);
		String doc = query("select id from t_documents where parentid=?", process);
		assertEquals("body " + run, admin.get("getdoc?id=" + doc));
		// The update view of the saved body opens getdoc by the document id.
		assertTrue(admin.get("docedit.jsp?id=" + doc + "&sub=update").contains("open('getdoc?id=" + doc + "')"));
	}
}
