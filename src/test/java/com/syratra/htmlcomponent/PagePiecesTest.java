package com.syratra.htmlcomponent;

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

import com.syratra.LoginTest;
import com.syratra.WebClient;

import org.junit.Before;
import org.junit.Test;

/**
 * The generic page pieces on pages of their own: the field validators, the search forms, the process tabs, file
 * upload and download.
 */
public class PagePiecesTest {
	private final String run = Long.toString(System.nanoTime(), 36);
	private WebClient admin;

	@Before
	public void login() throws Exception {
		WebClient.start();
		admin = new WebClient();
		LoginTest.login(admin, "admin", "admin");
	}

	/** Saves 页面部件表单模板 with the values; answers what the post returned. */
	private String save(String name, String num, String mail) throws Exception {
		String form = page(admin, "页面部件表单模板", "&parentid=1");
		return admin.post("page.jsp?pagename=" + WebClient.pageName(form),
				fields("action", "confirm", "f_name", name, "f_num", num, "f_mail", mail));
	}

	@Test
	public void theValidatorsRefuseAnEmptyNameABadNumberAndABadMailThenTheFormSaves() throws Exception {
		String refused = save("", "abc" + run, "x@y");
		assertTrue(refused, refused.contains("alert('名称不能为空.数量数字格式不正确.邮箱Email格式不正确.')"));
		assertEquals("", query("select id from t_pagepiece where f_num=?", "abc" + run));

		assertTrue(save("甲" + run, "7", "a@b.cn").contains("提交成功"));
		assertEquals("7", query("select f_num from t_pagepiece where f_name=?", "甲" + run));
	}

	@Test
	public void theSearchFormFiltersTheTableByTextAndNumberRange() throws Exception {
		save("甲" + run, "5", "a@b.cn");
		save("乙" + run, "20", "a@b.cn");
		String list = page(admin, "页面部件列表模板");
		assertTrue(list, list.contains("甲" + run) && list.contains("乙" + run));

		String search = page(admin, "页面部件查询模板", "&form=" + encode("页面部件表单模板"),
				"&compid=" + find("compid=(\\d+)", list));
		assertTrue(search, search.contains("name=\"f_num_start\""));
		admin.post("page.jsp?pagename=" + WebClient.pageName(search), fields("f_name", run, "f_num_start", "10"));
		String found = admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields());
		assertTrue(found, found.contains("乙" + run));
		assertFalse(found, found.contains("甲" + run));
	}

	@Test
	public void theProcessTabsShowTheApprovalTabOnceTheProcessReachesIt() throws Exception {
		String starting = admin.get("startProcess.jsp?processName=" + encode("请假流程"));
		String form = admin.post(find("action=\"(startActivity\\.jsp[^\"]*)\"", starting).replace("&amp;", "&"), fields());
		String process = query("select processid from activityins where id=?", find("activityID=(\\d+)", form));
		String tabs = page(admin, "流程选项卡模板", "&id=" + process);
		assertTrue(tabs, tabs.contains("var tabs=[{title:'附件',autoLoad:'page.jsp?templatename=附件显示模板&processinstanceid=" + process + "'}]"));

		choose(admin, submit(admin, form, "提交", "title", "选项卡" + run, "f_start", "2026-12-20", "f_end", "2026-12-22"), "3");
		tabs = page(admin, "流程选项卡模板", "&id=" + process);
		assertTrue(tabs, tabs.contains("},{title:'审批',autoLoad:'page.jsp?templatename=附件显示模板&processinstanceid=" + process + "'}]"));
	}

	@Test
	public void theSearchComponentNarrowsTheDatabaseTableByTextAndNumberRange() throws Exception {
		save("甲" + run, "5", "a@b.cn");
		save("乙" + run, "20", "a@b.cn");
		String list = page(admin, "页面部件数据表模板");
		assertTrue(list, list.contains("<td type=\"td\">甲" + run + "</td>") && list.contains("乙" + run));

		String search = page(admin, "页面部件数据查询模板", "&form=" + encode("页面部件表单模板"),
				"&compid=" + find("compid=(\\d+)", list));
		admin.post("page.jsp?pagename=" + WebClient.pageName(search), fields("f_name", run, "f_num.start", "10"));
		String found = admin.post("page.jsp?pagename=" + WebClient.pageName(list), fields());
		assertTrue(found, found.contains("乙" + run));
		assertFalse(found, found.contains("甲" + run));
	}

	@Test
	public void anUploadedFileIsListedUnderItsParentAndAnAttachmentDownloadsByItsId() throws Exception {
		String upload = page(admin, "文件上传模板", "&parentid=" + run, "&point=" + run, "&readonly=true");
		String listed = admin.postFile(find("action=\"(page\\.jsp[^\"]*)\"", upload).replace("&amp;", "&"), fields(),
				"file", "上传" + run + ".txt", "内容");
		assertTrue(listed, listed.contains(">上传" + run + ".txt</a>"));
		assertTrue(query("select address from t_attack where processid=?", run).endsWith("_上传" + run + ".txt"));

		String attach = page(admin, "附件上传模板", "&parentid=" + run);
		admin.postFile("page.jsp?pagename=" + WebClient.pageName(attach), fields("action", "confirm", "illustrate", run), "file", "下载.txt",
				"下载" + run);
		String id = query("select id from t_attackment where parentid=?", run);
		assertEquals("下载" + run, page(admin, "文件下载模板", "&attackmentid=" + id));
	}
}
