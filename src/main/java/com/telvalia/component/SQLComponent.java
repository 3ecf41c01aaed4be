/*
 * On service, runs a BatchSQLQuery for this component and request and keeps the rows in a
 * BatchQueryResult. If the parent's model is an AdvancedSimpleEntity, its expressions are then
 * processed, so they can read the new results.
 */
package com.telvalia.component;

import com.telvalia.util.BatchQueryResult;
import com.telvalia.util.BatchSQLQuery;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * sql查询值组件
 **/
public class SQLComponent extends HTMLBasicComponent {
	// 用于查询
	private BatchQueryResult queryResult;

	public SQLComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		BatchSQLQuery query = new BatchSQLQuery(this, request);
		List list = query.getDatas();
		queryResult = new BatchQueryResult(list);
		HTMLBasicModel model = getParent().getModel();
		if (model instanceof AdvancedSimpleEntity) {
			AdvancedSimpleEntity entity = (AdvancedSimpleEntity) model;
			// 对表达式进行处理
			entity.expressionDispose();
			entity.expressionDispose();
		}
	}

	/**
	 * queryResult is set only in service, so calling this earlier throws NullPointerException.
	 */
	public String getValue(String condition) {
		return queryResult.getShowData(condition);
	}
}
