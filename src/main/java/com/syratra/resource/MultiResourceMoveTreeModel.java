/*
 * Picks the destination for a multi-resource move and leaves the move itself to the table model.
 * `init` runs the inherited setup, then loads the preview page from the session under the
 * request's `page_name`. `setResult` checks the single chosen node against the resource in `id`.
 * If `canMoved` agrees, it sets that node as the destination on the page's table model and makes
 * the popup resubmit its opener. `init` must run before `setResult`, so that `previewPage` is set.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.htmlcomponent.HTMLPageTableComponent;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MultiResourceMoveTreeModel extends RemoveResourceTreeModel {
	private HTMLPage previewPage = null;

	public void setResult(String result) throws Exception {
		LinkedList list = Tools.stringToLinkedList(result);
		// Only a single picked node is acted on; an empty or multiple selection leaves the table
		// model untouched.
		if (list.size() == 1) {
			Resource function = (Resource) EntityManager.getInstance()
					.getObject(id);
			Resource parent = function.getParent();
			if (parent == null)
				return;
			Resource fun = (Resource) EntityManager.getInstance().getObject(
					(String) list.get(0));
			if (fun.getParent() == null) {
				return;
			}
			// Rejects a target whose `getParents` list contains the resource in `id`.
			if (((BasicResource) fun).getParents().contains(function)) {
				return;
			}
			if (fun == function) {
				return;
			}
			if (canMoved((Resource) EntityManager.getInstance().getObject(id),
					fun)) {
				// Uses the first table component on the preview page; the checked rows move when
				// that table model's `service` next sees the destination.
				HTMLPageTableComponent pageComponet = (HTMLPageTableComponent) previewPage
						.getComponentsByClassName(
								"com.syratra.htmlcomponent.HTMLPageTableComponent")
						.get(0);
				((ResourceBasicTableModel) pageComponet.getModel())
						.setDestinationResource(fun);
				HTMLBasicComponent c = getComponent();
				// Alerts, submits the opener's first form so the table runs its move, then closes
				// the popup.
				c.getPage()
						.showMessage(
								"alert('选择完成');opener.document.forms[0].submit();window.close();");
			}
		}
	}

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		String name = request.getParameter("page_name");
		HttpSession session = request.getSession();
		previewPage = (HTMLPage) session.getAttribute(name);
	}

}
