/*
 * Fills a news display template with one content item chosen by the request's id parameter. init
 * takes the item from EntityManager, or else from the model of the component registered under that
 * id. Its title, text, time and author then replace the contents of the first newstitle,
 * newscontent, newstime and newsuser elements. The id is also spliced into the page's attachment
 * link. The replace methods read the title and content that init stores, so init must run first.
 */
package com.syratra.website;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class HTMLNewsComponent extends HTMLBasicComponent {
	
	private String title;

	private String contentID;

	private Content content;

	public HTMLNewsComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element element)
			throws Exception {
		super.init(request, element);
		this.contentID = request.getParameter("id");
		this.content = (Content) EntityManager.getInstance().getObject(
				this.contentID);
		// Falls back to the component lookup when the entity manager holds no object for the id.
		if (this.content == null) {
			HTMLBasicComponent basic = this.getComponentByID(request,
					this.contentID);
			this.content = (Content) basic.getModel();
		}
		this.title = content.getTitle().getTitleContent();

		Element titleElement = (Element) this.element.getElementsByTagName(
				"newstitle").item(0);
		this.replaceTitle(titleElement);
		Element contentElement = (Element) this.element.getElementsByTagName(
				"newscontent").item(0);
		this.replaceContent(contentElement);
		Element timeElement = (Element) this.element.getElementsByTagName(
				"newstime").item(0);
		this.replaceTime(timeElement);
		Element userElement = (Element) this.element.getElementsByTagName(
				"newsuser").item(0);
		this.replaceUser(userElement);
		setAttackmentParam();
	}

	private void setAttackmentParam() {
		LinkedList ls = ExtendElement.findElements(this.getPage().getElement(), "name", "attachment");
		if (ls.size() > 0) {
			Element att = (Element) ls.get(0);
			String onclick = att.getAttribute("onclick");
			// Every point= in the onclick gets the encoded id appended, e.g. point= becomes
			// point=12. Quoting the replacement keeps any $ or backslash literal for replaceAll.
			onclick = onclick.replaceAll("point=", "point=" + encodeParam(this.contentID));
			att.setAttribute("onclick", onclick);
		}
	}

	/**
	 * URL-encodes the value as UTF-8, then escapes it for use as a regex replacement. A null value
	 * is encoded as the text null through String.valueOf. UTF-8 support is required of every JVM,
	 * so the catch only wraps a checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return Matcher.quoteReplacement(URLEncoder.encode(
					String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void replaceTitle(Element titleElement) {
		ExtendElement.replaceElementContext(titleElement, this.getPage()
				.getDocument().createTextNode(this.title));
	}

	public void replaceContent(Element contentElement) {
		String contents = this.content.getContent();
		// Only CRLF pairs are swapped for the marker string; a lone newline passes through. Double
		// spaces are swapped too, before the text is set as a plain text node.
		contents = contents.replaceAll("\r\n", "#B#br/#S#");
		contents = contents.replaceAll("  ", "\ue5e5");
		ExtendElement.replaceElementContext(contentElement, this.getPage()
				.getDocument().createTextNode(contents));
	}

	public void replaceTime(Element timeElement) {
		// Prefers releasetime; when it is missing or empty, finishtime is shown instead.
		String releaseTime = (String) content.getAttributes().get("releasetime");
		if(releaseTime==null||releaseTime.equals("")){
			String time = (String) content.getAttributes().get("finishtime");
			ExtendElement.replaceElementContext(timeElement, this.getPage()
					.getDocument().createTextNode(time));
		}else{
			ExtendElement.replaceElementContext(timeElement, this.getPage()
					.getDocument().createTextNode(releaseTime));
		}
		
	}

	
	public void replaceUser(Element userElement) {
		String user = (String) content.getAttributes().get("username");
		// With no username, the element keeps its template content.
		if(user!=null&&!user.equals("")){
			ExtendElement.replaceElementContext(userElement, this.getPage()
					.getDocument().createTextNode(user));
		}
	}
}
