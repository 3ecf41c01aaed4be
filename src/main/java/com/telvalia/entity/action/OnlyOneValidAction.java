/*
 * Checks that a submitted attribute value is not already used by another record in the model's
 * table, and shows the configured error message if it is.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/*
 * 验证输入的字段在表中只有一个.
 */
public class OnlyOneValidAction extends Action {

	public void performAction(Element config, HttpServletRequest request,Map attrs) {
		/*
		 * 从配置文件中得到: 1.表名 2.属性名 3.错误信息.
		 * 根据输入的属性值,查询表中符合属性值的数一共有多少个. 如果大于1个,通知用户错误信息.
		 */
		AdvancedSimpleEntity model = (AdvancedSimpleEntity) component.getModel();
		// 表名
		String table = model.getTableName();
		// id值
		String id = model.getID();
		String name = config.getAttribute("attrname");
		// 可在配置文件中配置表名
		if (config.hasAttribute("tablename")) {
			table = config.getAttribute("tablename");
		}
		// The value is read under the form attribute name before attrnamefield can replace that
		// name; the replacement only sets the column used in the query.
		String value = (String) attrs.get(name);
		// 可在配置文件中配置属性名
		if (config.hasAttribute("attrnamefield")){
			name = config.getAttribute("attrnamefield");
		}
		// 查询是否重复,值中的单引号转义
		String sql = "select id from " + table + " where id <> '" + id
				+ "' and " + name + " = '"
				+ (value == null ? null : value.replace("'", "''")) + "'";
		try {
			String data[][] = DBTools.executeQueryWithTableHead(sql);
			// 重复,得到错误信息,通知用户
			if (data.length >= 2) {
				String msg = config.getAttribute("errormessage");
				model.getComponent().getPage().showMessage(msg);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
