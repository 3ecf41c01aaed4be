/*
 * Resolves a form-field parameter from workflow data when the attributes carry a process or
 * activity instance. The attribute name "gas" is answered directly from the process transfer id.
 * Any other name is split on "|", and each part is tried in turn. A "child." part reads from the
 * first entity in the attributes. Other parts run a one-value query through getSqlResult, whose
 * where clause uses a value read from the process or activity. The first non-empty answer is
 * returned; process sets othercon before getSqlResult reads it.
 */
package com.telvalia.expression.paramprocessor;

import com.telvalia.expression.Param;
import com.telvalia.util.PartyEntityHelper;
import com.telvalia.util.StringHelper;
import com.telvalia.util.WorkflowHelper;
import com.syratra.Entity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 根据流程用户键名，找到其在采集数据中的数据，替代流程用户键名
 */
@SuppressWarnings({ "unchecked", "serial" })
public class FormFieldProcessor implements ParamProcessor {

	// Holds the extra condition text for the current call. process writes it from the othercon
	// parameter and getSqlResult reads it. It lives on the instance, so it keeps the value from
	// the latest call.
	private String othercon = new String();

	public String process(Param param, Map attr, User user,
			HTMLBasicComponent hbc) throws NoFitValueException {
		// The parameter map supplies attrname, resource, othercon, from, symbol, condname and
		// condvalue.
		Map condition = param.getParams();
		String result = new String();
		// 用户名为：username,表达式函数为：${formField(username)}
		if (attr != null && !attr.isEmpty()) {
			if (attr.get("ProcessInstance") != null || attr.get("ActivityInstance")!=null) {
				if(condition.get("attrname").equals("gas")){
					ProcessInstance pro = (ProcessInstance)attr.get("ProcessInstance");
					// With no process instance, the process is taken from the activity instance.
					if (pro == null)
						pro = ((ActivityInstance)attr.get("ActivityInstance")).getProcess();
					return getGasQuatity(pro);
				}
				String resource = (String) condition.get("resource");
				othercon = (String) condition.get("othercon");
				String fromclause = (String) condition.get("from");
				// getAttributes gives one condition map per "|"-separated attribute name.
				Iterator iter = getAttributes(condition).iterator();
				while (iter.hasNext()) {
					Map map = (Map) iter.next();
					String select = (String) map.get("attrname");
					String from = new String();
					// The select is "table.column". Its first part is appended to any configured
					// from clause: select "t_user.name" with from "t_org" queries from
					// "t_org,t_user".
					java.util.List<String> list = StringHelper.getStrings(select, ".");
					if (fromclause != null && !fromclause.equals("")) {
						from = fromclause + "," + list.get(0);
					} else {
						from = list.get(0);
					}
					// child时直接取属性集合中第一个实体的属性
					if (list.get(0).equals("child")) {
						// The first entry the attribute map iterates is taken as the child entity,
						// so this depends on the map's iteration order.
						Map.Entry entry = (Map.Entry) attr.entrySet().iterator().next();
						Entity child = (Entity) entry.getValue();
						result = (String) child.getAttributes()
								.get(list.get(1));
					} else {
						Object object = null;
						// resource picks the object the condition value is read from. Any other
						// value leaves object null, and the condition text stays as initialised.
						if(resource.equals("activity")){
							object = attr.get("ActivityInstance");
						}else if(resource.equals("process")){
							object = attr.get("ProcessInstance");
						}
						result = getSqlResult(object, map,select, from);
					}
					// The first non-empty value stops the loop. If every name gives an empty
					// value, the last one falls through to the final return.
					if (result != null && !result.equals(""))
						return result;
				}
			}
		} else {
			return null;
		}
		return result;
	}
	
	private String getGasQuatity(ProcessInstance pro){
		// A missing process gives an empty string; otherwise the lookup is keyed by the process
		// transfer id.
		if (pro == null) {
			return "";
		}
		return PartyEntityHelper.getGasQuatity(pro.getTransferId());
	}

	/**
	 * 分解多个字段返回 
	 */
	private java.util.List getAttributes(Map condition) {
		// A single name returns the original condition map unchanged. Several names each get a new
		// map that copies only symbol, condname and condvalue.
		java.util.List<Map> result = new LinkedList<Map>();
		String attr = (String) condition.get("attrname");
		java.util.List list = StringHelper.getStrings(attr, "|");
		if (list.size() == 1) {
			result.add(condition);
			return result;
		} else if (list.size() > 1) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Map amap = new HashMap();
				String attrname = (String) iter.next();
				amap.put("attrname", attrname);
				amap.put("symbol", (String) condition.get("symbol"));
				amap.put("condname", (String) condition.get("condname"));
				amap.put("condvalue", (String) condition.get("condvalue"));
				result.add(amap);
			}
			return result;
		}
		return result;
	}

	/**
	 * 从数据库中获取数据，1．构建sql语句，2．执行sql语句进行数据获取
	 */
	private String getSqlResult(Object object,
			Map map, String select, String from) {
		try{
		String result = new String();
		String symbol = (String) map.get("symbol");
		String sql = new String();
		String left = (String) map.get("condname");// condname成了数据库字段名
													// condvalue成了流程中字段名
		String right = (String) map.get("condvalue");
		// condvalue is a dotted path read from the process or activity to get the right-hand side
		// of the where clause.
		java.util.List cons = StringHelper.getStrings(right, ".");
		String condition = new String();
		if(object instanceof ProcessInstance){
			ProcessInstance pro = (ProcessInstance)object;
			condition = (String)WorkflowHelper.getObjectAttribute(pro,cons);
		}else if(object instanceof ActivityInstance){
			ActivityInstance act = (ActivityInstance)object;
			condition = (String)WorkflowHelper.getObjectAttribute(act,cons);
		}
		// 转义条件值中的单引号
		if (condition != null) {
			// Doubling single quotes keeps a value such as O'B inside the quoted literal as
			// 'O''B'.
			condition = condition.replace("'", "''");
		}
		// Without a symbol the comparison is "=": condname "id" and a value of 7 give "where
		// id='7'".
		if(symbol!=null && !symbol.equals("")){
			sql = "select " + select + " from " + from + " where " + left
			+ symbol + "'" + condition + "'";
		}else{
			sql = "select " + select + " from " + from + " where " + left
			+ "=" + "'" + condition + "'";
		}
		if(othercon!=null && !othercon.equals("")){
			// The othercon text is rewritten into SQL and joined to the where clause with "and".
			String str = disposeOtherCondition(othercon);
			sql = sql +" and "+ str; 
		}
		String[][] strings = DBTools.executeQueryWithTableHead(sql);
		// Row 0 holds the column headers, so fewer than two rows means no data. The first column
		// of the first data row is returned.
		if (strings.length < 2) {
			return "";
		}
		result = strings[1][0];
		return result;
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private String disposeOtherCondition(String condition){
		String result = condition;
		// The markers are replaced before the bare parentheses are blanked, so that they still
		// match. "a(EQ)'1'(AND)b(EQ)'2'" becomes "a = '1' and b = '2'", and any remaining
		// parentheses become spaces.
		result = result.replace("(EQ)", " = ");
		result = result.replace("(AND)", " and ");
		result = result.replace('(',' ');
		result = result.replace(')',' ');
		return result;
	}

}
