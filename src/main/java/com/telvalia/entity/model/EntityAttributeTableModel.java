/*
 * Feeds a data-show table with the attribute tables of the child entities that the parent
 * component's model holds under the configured property. init reads that property name from the
 * component element, and setDatas later uses it to build the rows, so init must run before
 * setDatas.
 */
package com.telvalia.entity.model;

import com.telvalia.model.DataShowTableModel;
import com.syratra.Entity;
import com.syratra.baseadapter.AdvancedSimpleEntity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class EntityAttributeTableModel extends DataShowTableModel {

	private static final Logger log = Logger.getLogger(EntityAttributeTableModel.class);

	/**
	 * 子实体集合对应的属性名
	 */
	private String property;

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);

		property = component.getElement().getAttribute("property");

		if (property == null) {
			log.warn("没有指明子属性名!");
		}
	}

	protected void setDatas(HttpServletRequest request) {
		datas = getData(request);
	}

	private List getData(HttpServletRequest request) {
		AdvancedSimpleEntity entity = (AdvancedSimpleEntity) (component
				.getParent().getModel());

		// The parent component's model must be an AdvancedSimpleEntity or the cast fails. A null
		// child list gives an empty row list, not null, so the table simply shows no rows.
		List entities = entity.getPartEntities(property);

		List result = new LinkedList();

		if (entities == null) {
			return result;
		}

		Entity e;
		for (Iterator iter = entities.iterator(); iter.hasNext();) {
			e = (Entity) iter.next();
			result.add(e.getAttributes());
		}
		return result;
	}
}
