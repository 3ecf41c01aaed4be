/*
 * Narrows a list of entities to those whose f_parentname_init_id is one of the organizations below
 * a selected organization. filter takes the selection from the selectsearch parameter, falling
 * back to the last one remembered in this instance. When there is no selection, it returns the
 * input list unchanged. getAllChildrenIds resolves the selected organization through EntityManager
 * and collects the ids of all its organization descendants.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.BasicResource;
import com.syratra.user.User;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 按所选组织过滤, 只保留上级组织属于其下级组织的数据
 */
public class OrganizationDataFilter implements LookFilter {

	// 上次选择的组织id
	private String parentId;

	public OrganizationDataFilter() {

	}

	public List filter(User user, HTMLBasicComponent com, List infors,
					   HttpServletRequest request) {
		List result = new LinkedList();
		String parentId = getParentId(request);
		if (parentId == null || parentId.equals("")) {
			// With no selection yet, the original list object itself is returned, not a copy.
			return infors;
		}
		Collection childIds = getAllChildrenIds(parentId);

		Iterator it = infors.iterator();
		while (it.hasNext()) {
			Entity e = (Entity) it.next();
			String id = (String) e.getAttributes().get("f_parentname_init_id");
			if (id != null && childIds.contains(id)) {
				result.add(e);

			}
		}
		return result;
	}

	private String getParentId(HttpServletRequest request) {
		String parentId = request.getParameter("selectsearch");
		if (parentId != null && !parentId.equals("")) {
			// A non-empty parameter replaces the remembered id; an empty or missing one keeps the
			// previous selection, so the filter persists across requests on this instance.
			this.parentId = parentId;
		}
		return this.parentId;
	}

	private Collection getAllChildrenIds(String parentId) {

		BasicResource parent = (BasicResource) EntityManager.getInstance()
				.getObject(parentId);
		if (parent == null) {
			// An id that does not resolve yields an empty collection, so filter then returns an
			// empty list.
			return new LinkedList();
		}

		Collection children = parent.getAllChildByType("organization");
		return Tools.getIds(children);
	}
}
