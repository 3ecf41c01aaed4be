/*
 * Lazy HTML table that preselects the entities whose ids arrive in the ids request parameter and,
 * on a select action, hands the selected ids to a result handler and closes the page. init fetches
 * the handler from the request. service calls the parent service first, then merges the
 * preselected ids into changed, and only then acts on the action.
 */
package com.telvalia.entity.model;

import com.telvalia.util.StringHelper;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.baseadapter.HTMLLazyTableModel;
import com.syratra.dbtools.DBTools;
import com.syratra.oa.DisposeSelectResult;
import com.syratra.util.ComponentHelper;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 列表选中指定项，如果列表中的数据从数据库中来，则用方法可返回列表中更新后的数据。
 * 
 */
public class EntitySelectTableModel extends HTMLLazyTableModel {

	private DisposeSelectResult disposeSelectResult = null;

	public EntitySelectTableModel() {
	}

	public void init(javax.servlet.http.HttpServletRequest request)
			throws Exception {
		super.init(request);
		disposeSelectResult = ComponentHelper
				.getDisposeSelectResult(request);

	}

	/**
	 * Single quotes are doubled and the ids are quoted through StringHelper.addQuote. The result
	 * goes into a selfid in (...) condition, which is joined to the component's SQLCondition
	 * attribute through DBTools.connectCondition. Only the ids of entities that this query
	 * actually returns are added to changed.
	 */
	private void setDefaultSelections(HttpServletRequest request) {
		String ids = request.getParameter("ids");
		if (ids == null || ids.equals("")) {
			return;
		}

		ids = StringHelper.addQuote(ids.replace("'", "''"));
		String prevCond = component.getElement().getAttribute("SQLCondition");
		String cond = "selfid in (" + ids + ")";

		cond = DBTools.connectCondition(prevCond, cond);
		Entity entity;
		for (Iterator iter = EntityManager.getInstance().getEntities(
				entityType, cond).iterator(); iter.hasNext();) {
			entity = (Entity) iter.next();
			String id = entity.getID();
			changed.add(id);
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);

		setDefaultSelections(request);

		// The ids handed to the handler come from the changed list as converted by
		// Tools.LinkedListTostring, so they include the preselected ids added just above.
		if (action != null && action.equals("select")) {
			String ids = Tools.LinkedListTostring(changed);

			disposeSelectResult.dispose(ids);

			component.getPage().close();
		}
	}

}
