/*
 * Fills the request's "point" folder id into the onclick of every input in this component by
 * replacing each "point=" with "point=" followed by the URL-encoded id.
 */
package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.net.URLEncoder;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 把请求中的point参数填入页面中各input的onclick
 */
public class PersonalFolderAndFileOperationComponent extends HTMLBasicComponent {
	public PersonalFolderAndFileOperationComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// An absent or empty value, or the text "null" in any letter case, leaves the page
		// unchanged.
		String point = request.getParameter("point");

		// 没有point参数时不处理
		if (point == null || point.equals("") || point.equalsIgnoreCase("null"))
			return;
		
		// quoteReplacement makes replaceAll treat "$" and "\" in the value literally; e.g. point
		// "a b" becomes "point=a+b".
		String replacement = Matcher.quoteReplacement("point="
				+ URLEncoder.encode(point, "UTF-8"));
		NodeList allPoint = getElement().getElementsByTagName("input");
		for (int i = 0; i < allPoint.getLength(); i++) {
			Element nodeLink = (Element) allPoint.item(i);
			String link = nodeLink.getAttribute("onclick");
			// Every occurrence in the onclick is replaced, so an input with several "point=" gets
			// the id in each.
			link = link.replaceAll("point=", replacement);
			nodeLink.setAttribute("onclick", link);
		}
	}
}
