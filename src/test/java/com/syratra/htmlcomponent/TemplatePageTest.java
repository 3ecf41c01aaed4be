/*
 * Checks the template layer in-process while the server runs. TemplateManager finds a template
 * with or without .html, gives an independent DOM on each getDocument call, and throws with the
 * missing name for an unknown one. The second test points the configured template path at a
 * temporary copy holding one extra template and reloads. It then checks that the page posts back
 * under the same pagename, keeping and escaping its form values. The finally block restores the
 * path and reloads, so later tests see the usual templates.
 */
package com.syratra.htmlcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.WebClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TemplatePageTest {
	@BeforeClass
	public static void startServer() throws Exception {
		WebClient.start();
	}

	@Test
	public void templateByNameIsAFreshDocumentEachTime() throws Exception {
		TemplateManager manager = TemplateManager.getInstance();
		Template template = manager.getTemplateByName("登录模板");
		assertTrue(manager.getTemplateNames().contains("登录模板"));
		assertEquals(template, manager.getTemplateByName("登录模板.html"));
		Document first = template.getDocument();
		// Removing the form from the first document must leave the next one untouched, still with
		// its one form.
		first.getElementsByTagName("form").item(0).getParentNode().removeChild(first.getElementsByTagName("form").item(0));
		Document second = template.getDocument();
		assertNotSame(first, second);
		assertEquals(1, second.getElementsByTagName("form").getLength());
		try {
			manager.getTemplateByName("没有这个模板");
			fail();
		} catch (TemplateNotFoundException e) {
			assertEquals("没有这个模板", e.getTemplateName());
		}
	}

	@Test
	public void pagePostsBackToItselfAndKeepsItsFormValues() throws Exception {
		// the templates, with one whose form keeps what is posted, from another directory
		Element config = (Element) PropertiesService.getDocument().getElementsByTagName("template").item(0);
		String path = config.getAttribute("path");
		File dir = Files.createTempDirectory("templates").toFile();
		// Every existing template is copied, so the other pages still load from the new folder.
		for (File f : new File(Tools.getAbsolutePath(), path).listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		// REPLACE_EXISTING lets the test template overwrite a same-named file copied from the
		// configured folder.
		Files.copy(getClass().getResourceAsStream("/templates/回传模板.html"), new File(dir, "回传模板.html").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		config.setAttribute("path", dir.getAbsolutePath());
		try {
			TemplateManager.getInstance().load();
			WebClient client = new WebClient();
			String page = client.get("page.jsp?templatename=" + java.net.URLEncoder.encode("回传模板", "UTF-8"));
			String back = "page.jsp?pagename=" + WebClient.pageName(page);
			Map<String, String> form = new LinkedHashMap<>();
			form.put("title", "中文标题 & 1");
			// The posted & comes back escaped as &amp; in the value attribute.
			assertTrue(client.post(back, form).contains("value=\"中文标题 &amp; 1\""));
			// An empty post still shows the value, so the page keeps it between posts under an
			// unchanged pagename.
			String again = client.post(back, new LinkedHashMap<>());
			assertTrue(again.contains("value=\"中文标题 &amp; 1\""));
			assertEquals(WebClient.pageName(page), WebClient.pageName(again));
		} finally {
			config.setAttribute("path", path);
			TemplateManager.getInstance().load();
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
		}
	}
}
