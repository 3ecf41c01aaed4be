/*
 * On init, finds the component named by the request's compid and copies the first print element of
 * that component's document into this element. It then registers an onload script on the page. The
 * script is the print attribute, except when the target holds a paged table that is not on its
 * last page and no onepage parameter is given. In that case it is the tonextpage attribute with
 * the table's name filled in.
 */
package com.telvalia.component;

import com.telvalia.util.ComponentHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLPageTableComponent;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrintComponent extends HTMLBasicComponent {

	public PrintComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	@Override
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);

		String compid = request.getParameter("compid");

		HTMLBasicComponent comp = getComponentByID(request, compid);

		// 修改打印区域内容
		Node node = comp.getElement().getOwnerDocument().getElementsByTagName(
				"print").item(0);
		// importNode copies the whole subtree into this element's document so that it can be
		// appended here.
		node = getElement().getOwnerDocument().importNode(node, true);
		getElement().appendChild(node);

		// 加入打印代码
		String onload = getOnloadString(comp, request);
		getPage().addOnload(onload);
	}

	/**
	 * 得到打印代码
	 * 
	 * @param parent
	 * @param request
	 * @return
	 */
	private String getOnloadString(HTMLBasicComponent parent,
			HttpServletRequest request) {
		String print = element.getAttribute("print");
		HTMLPageTableComponent comp = (HTMLPageTableComponent) ComponentHelper
				.getChildComponent(parent, HTMLPageTableComponent.class);
		if (comp == null) {
			return print;
		}
		// 最后一页，服务器端打印方式
		if (comp.getPageCount() == comp.pageNumber) {
			return print;
		}
		// 指定了单页时直接打印
		String onepage = request.getParameter("onepage");
		if (onepage != null && !onepage.equals("")) {
			return print;
		}
		// 不是最后一页，客户端全页打印
		String next = element.getAttribute("tonextpage");
		next = next.replaceFirst("#tablecompid#", comp.getName());
		return next;
	}
}
