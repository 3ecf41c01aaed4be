/*
 * Static helpers that build an HTMLPage from a template name and register it in the session
 * through SessionHelper. getPageContent chains getPage with disposePage, so the page is already in
 * the session when it handles the request and renders.
 */
package com.telvalia.util;

import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.util.SessionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按模板名建立页面(同page.jsp?templatename=)
 */
public class PageHelper {

	/**
	 * 由模板建立新页面并放入session
	 */
	public static HTMLPage getPage(HttpServletRequest request,
			String templateName) throws Exception {
		HTMLPage page = new HTMLPage(null);
		page.setTemplateName(request, templateName);
		SessionHelper.putPage(request, page);
		return page;
	}

	/**
	 * 由模板建立新页面，处理请求并返回页面的HTML
	 */
	public static String getPageContent(HttpServletRequest request,
			HttpServletResponse response, String templateName) throws Exception {
		return getPage(request, templateName).disposePage(request, response);
	}
}
