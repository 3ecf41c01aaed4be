/*
 * Supplies replaceParams for BatchSQLQueryBase when the config element is passed in directly. If
 * the component has an enclosing form, that form's entity attributes, formatted by formatDatas,
 * are substituted first, and then request parameters are substituted.
 */
package com.telvalia.util;

import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.util.RequestHelper;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 查询多条sql数据的封装类，只需提供配置文件节点即可，将执行后的结果分成各条数据
 * 比如小区合同费（只显示正常收费合同的费用）显示时采取了多条sql的组合 有一条sql查询小区合同费 有一条sql查询正常收费合同中的合同费
 * 使用时产生一个该类的实例，调用getDatas 即可获得数据
 * 
 * 特别注意：该类的实例只能用来设置该组件的数据，不能设置组件的数据之外的东西
 */
@SuppressWarnings("unchecked")
public class BatchSQLQueryNotComponent extends BatchSQLQueryBase {
	
	private HTMLBasicComponent component;
	private HttpServletRequest request;

	public BatchSQLQueryNotComponent(Element config,HttpServletRequest request,HTMLBasicComponent component) {
		this.component = component;
		this.request = request;
		setConfig(config);
	}

	/**
	 * 1、替换请求中传来的参数 2、替换实体中的值
	 */
	protected String replaceParams(String sql) {
		// 获得父form
		HTMLFormComponent comp = (HTMLFormComponent) ComponentHelper
				.getComponent(component, HTMLFormComponent.class);

		if (comp != null) {
			// The form model must be an AdvancedSimpleEntity; any other model type throws
			// ClassCastException.
			AdvancedSimpleEntity entity = (AdvancedSimpleEntity) comp.getModel();
			// 获取实体中的属性
			Map attrs=entity.getAttributes();
			attrs = entity.formatDatas(attrs);

			// 替换实体中的属性值
			sql = StringHelper.replaceStr(attrs, sql);
		}

		// 替换请求中的参数
		sql= RequestHelper.replaceParameter(request, sql);
		
		return sql;
	}
}
