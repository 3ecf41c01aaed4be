/*
 * Turns SQL configured on the component into table rows. Each sql element's value is a template
 * filled first from the parent form model's attributes and then from request parameters. When the
 * element has a wherecondition, a where clause built from its condition and special children is
 * appended, followed by the othercondition text. init caches cloned sql elements and the loadevery
 * attribute, then may hand a fresh query result to an initprocessor. setDatas decides per request
 * whether the shared datas list is cleared or reloaded, and each statement after the first merges
 * its columns into the first one's rows by position.
 */
package com.syratra.oa;

import com.telvalia.model.DataShowTableModel;
import com.telvalia.model.table.datasprocessor.InitDatasProcessor;
import com.telvalia.util.StringHelper;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.htmlcomponent.ReplacableParameterComponent;
import com.syratra.util.RequestHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTMLSqlQueryModel extends DataShowTableModel {

	//执行的sql语句
	private List executesqls;
	
	//是否每次都加载数据，为空时只在有action时加载
	private String loadEvery = "";
	
	//sql配置列表
	protected List sqlElements = new LinkedList();

	public HTMLSqlQueryModel() {
		super();
	}

	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
		// Set before initDatasProcess below, which queries through sqlElements; an initprocessor
		// receives a newly queried list rather than the datas field.
		sqlElements = getSqlConfig(component.getElement());
		loadEvery = component.getElement().getAttribute("loadevery");
		initDatasProcess(request);
	}

	/**
	 * 根据配置信息，获取初始化数据处理对象，并进行数据处理
	 * @param request http请求
	 * @throws Exception 出现异常
	 */
	private void initDatasProcess(HttpServletRequest request) throws Exception {
		//获取表格数据初始化处理器类名
		String className = component.getElement().getAttribute("initprocessor");
		// An absent attribute reads as an empty string, so the step is skipped; a named class
		// needs a public no-argument constructor, and reflection failures propagate out of init.
		if (className != null && !className.equals("")) {
			//构造初始化处理对象
			InitDatasProcessor idp = 
				(InitDatasProcessor)Class.forName(className).newInstance();
			//进行数据处理		
			idp.process(request, component, getDatas(request));
		}
	}

	//为表格控件从数据库中取得数据
	protected void setDatas(HttpServletRequest request) {
		// action next empties the rows; any other non-null action, or a non-empty loadevery,
		// reloads them; with neither, the previous rows stay. A reload also reassigns executesqls
		// to the statements just run.
		String action = request.getParameter("action");
		if ((action != null) && action.equals("next")) {
			datas.clear();
		} else if (action != null || !loadEvery.equals(""))
			//action不为空或loadEvery有值时加载数据
			datas = getDatas(request);
	}

	/**
	 * 根据配置信息，查询数据库，返回表格数据
	 * @param request http请求
	 * @return 表格数据
	 */
	private List getDatas(HttpServletRequest request) {
		//获取配置查询语句列表
		executesqls = getSqls(request, sqlElements, component);
		//查询数据
		return getQueryDatas(executesqls);
	}

	/**
	 * 获取sql语句列表
	 * @param request http 请求
	 * @param elements sql配置列表
	 * @param component 带sql的组件
	 */
	public static List getSqls(HttpServletRequest request,
			List elements, HTMLBasicComponent component) {
		// Yields one statement per configured element, in configuration order, each built on a
		// clone. Example: template select * from t, conditions a=1 and b=2 with connmark and, and
		// othercondition order by a give select * from t where a=1 and b=2 order by a, with some
		// extra spaces. Without a wherecondition element the othercondition is not appended
		// either. Failures are rethrown unchecked.
		try {
			//返回的结果列表
			List result = new LinkedList();
			Iterator iter = elements.iterator();
			while (iter.hasNext()) {
				Element element = (Element) iter.next();
				//复制配置元素
				Element sqlConfigElem = (Element) element.cloneNode(true);
				
				//获取配置中的sql模板
				String select = sqlConfigElem.getAttribute("value");
				//替换sql中的参数
				select = replaceParams(request, component, select);
	
				//如果有wherecondiction配置，则生成where子句，并将其加入sql中
				if (sqlConfigElem.getElementsByTagName("wherecondition").getLength() > 0) {
					Element whereElem = (Element) sqlConfigElem
						.getElementsByTagName("wherecondition").item(0);
					//链接条件
					String connMark = whereElem.getAttribute("connmark");
					//形成where子句
					String where = getWhereStr(whereElem, request, connMark, component);
					//形成其它控制条件
					String otherCondition = getOtherCondition(sqlConfigElem,
							request, component);
					// If every condition was skipped the where keyword is left out, but the other
					// condition is still appended.
					if (where != null && !where.equals(""))
						select += " where " + where;
					//将其它控制条件加到sql后面
					select += " " + otherCondition;
					System.out.println("HTMLSqlQueryModel:" + select);
				}
				//将sql语句加入返回的结果链表中
				result.add(select);
			}
			return result;
		} catch (Exception e) {
			//将异常转换成运行时异常
			throw new RuntimeException(e);
		}
	}

	/**
	 * 使用request中的变量替换sql中的参数
	 * @param request http请求
	 * @param component 组件
	 * @param select sql模板
	 * @return 替换后的sql
	 */
	private static String replaceParams(HttpServletRequest request,
			HTMLBasicComponent component, String select) {
		// Form attributes are applied only when the parent component's model is an HTMLFormModel,
		// and request parameters are then applied to that result; both value sets pass through
		// quoted first.
		try {
			//首先用父组件表单模型的属性替换参数
			HTMLBasicModel model = component.getParent().getModel();
			if (model instanceof HTMLFormModel) {
				HTMLFormModel formModel = (HTMLFormModel) model;
				Map map = new HashMap(formModel.getAttributes());
				select = RequestHelper.replaceParameter(select, quoted(map), false);
			}
			
			//使用请求替换参数
			select = RequestHelper.replaceParameter(select, quoted(request.getParameterMap()), true);
			
			return select;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 请求或表单的值放进SQL时只作为文字:其中的单引号转义
	 */
	private static Map quoted(Map values) {
		// Builds a new map and leaves the given one unchanged. Of a multi-valued request parameter
		// only the first value is kept; strings go through translateString and values of other
		// types are copied as they are.
		Map result = new HashMap();
		for (Iterator iter = values.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object value = entry.getValue();
			if (value instanceof String[])
				value = ((String[]) value)[0];
			if (value instanceof String)
				value = DBTools.getSQLStatement().translateString((String) value);
			result.put(entry.getKey(), value);
		}
		return result;
	}

	/**
	 * 形成其他条件，即order by和desc/asc子句。
	 * 
	 * @param sqlConfigElem
	 *            配置元素
	 * @param request
	 *            http请求
	 * @param component
	 *            组件
	 * @return 其它控制子句
	 */
	public static String getOtherCondition(Element sqlConfigElem,
			HttpServletRequest request, HTMLBasicComponent component) {
		//配置中有othercondition元素
		if (sqlConfigElem.getElementsByTagName("othercondition").getLength() > 0) {
			//获取othercondition元素
			Element elem = (Element) sqlConfigElem.getElementsByTagName(
					"othercondition").item(0);
			//获取属性值
			String result = elem.getAttribute("value");
			//替换参数
			result = replaceParams(request, component, result);
			return result;
		}
		return "";
	}

	/**
	 * 形成where子句。
	 * 
	 * @param whereElem
	 *            配置中的"where"元素
	 * @param request
	 *            http请求
	 * @param connMark
	 *            条件的连接符号
	 * @param component
	 *            组件
	 * @return where子句
	 */
	public static String getWhereStr(Element whereElem,
			HttpServletRequest request, String connMark,
			HTMLBasicComponent component) {
		//获取条件
		NodeList conditions = whereElem.getElementsByTagName("condition");

		//构造普通where条件
		String result = constructWhereClause(request, connMark, component,
				conditions);

		//处理特殊条件
		result += disposeSpecialCondition(request, whereElem, connMark,
				component);

		//去掉最后一个条件的连接符
		if (result.endsWith(connMark)) {
			// Removes one trailing connector only. Example: with connmark and, ordinary conditions
			// give a=1 and b=2 and, which becomes a=1 and b=2. Special conditions are appended
			// after the ordinary ones, so the connector removed may be the one ending the special
			// part.
			result = result.substring(0, result.length() - connMark.length());
		}
		return result;
	}
	/**
	 * 构造where子句
	 * @param request http请求
	 * @param connMark 条件的连接符
	 * @param component 组件
	 * @param conditions 条件列表
	 * @return where子句
	 */
	private static String constructWhereClause(HttpServletRequest request,
			String connMark, HTMLBasicComponent component, NodeList conditions) {
		// A condition with a param attribute is skipped when that request parameter is missing,
		// empty or equals 选择; one without param is always evaluated. Its value is filled from the
		// request and, for a ReplacableParameterComponent, # markers are handed to the component.
		// It is dropped if the result is empty, still contains #, or is exactly '' or '%'. Each
		// kept one adds field, mark, value and connMark: field name, mark =, value 'x' and
		// connmark and give name='x' and.
		String result;
		result = "";
		for (int i = 0; i < conditions.getLength(); i++) {
			//获取条件
			Element condition = (Element) conditions.item(i);
			//条件域
			String field = condition.getAttribute("field");
			//连接标记
			String mark = condition.getAttribute("connmark");
			//比较值，可能有特殊变量
			String fieldValue = condition.getAttribute("value");
			//参数
			String param = condition.getAttribute("param");
			//参数变量
			String realValue = request.getParameter(param);
			if (!(StringHelper.isNull(param) || (realValue != null && !realValue
					.equals("") && !realValue.equals("选择")))) {
				continue;
			}
			//替换请求中的变量得到实际值
			String value = RequestHelper.replaceParameter(fieldValue, quoted(request.getParameterMap()), true);
			//如果有特殊变量，并且组件是ReplacableParameterComponent类型，则调用组件方法替换
			if (value.indexOf("#") != -1
					&& component instanceof ReplacableParameterComponent)
				value = ((ReplacableParameterComponent) component)
						.rplaceParameter(request, value, condition, "#");
			//如果值不为空'',没有变量，也不是''、'%'等，则构造成where子句的一个条件，添加到结果中
			if (!value.equals("") && value.indexOf("#") == -1
					&& !value.equals("''") && !value.equals("'%'"))
				result += " " + field + mark + value + " " + connMark;
		}
		return result;
	}

	/**
	 * 处理特殊情况（either... or...），例如select *
	 * from a where (client="XXXX" and case="XXXX") or (client="" and
	 * case="XXXX")
	 * 
	 * @param request
	 *            http请求
	 * @param element
	 *            where元素
	 * @param connMark
	 *            连接符号
	 * @param component
	 *            组件
	 * @return 特殊处理后的条件字串
	 */
	private static String disposeSpecialCondition(HttpServletRequest request,
			Element element, String connMark, HTMLBasicComponent component) {
		// Special blocks use the tag scondition, so the descendant search for condition in
		// getWhereStr does not collect them. For each special, the conditions of its first either
		// child are tried and, only if they yield nothing, those of its first or child; so each
		// special needs an either child, and an or child whenever the either part can come out
		// empty. Results are joined with connMark unless the text already ends with it.
		String result = "";
		//特殊处理
		NodeList specials = element.getElementsByTagName("special");

		//没有特殊定义
		if (specials == null)
			return result;

		//处理特殊条件节点
		for (int i = 0; i < specials.getLength(); i++) {
			String str = "";
			//根据配置，假定只有一个
			Element special = (Element) specials.item(i);

			//上面条件情况如果条件全为空，则使用下面的条件情况，只有一个
			Element either = (Element) special.getElementsByTagName("either")
					.item(0);
			NodeList eitherConds = either.getElementsByTagName("scondition");
			str = constructWhereClause(request, connMark, component, eitherConds);
			//如果上面条件情况产生的条件为空，则使用下面的条件情况
			if (str == null || str.equals("")) {
				//下面条件情况，只有一个
				Element or = (Element) special.getElementsByTagName("or").item(0);
				NodeList orConds = or.getElementsByTagName("scondition");
				str = constructWhereClause(request, connMark, component, orConds);
			}

			//将多个node形成的特殊条件用连接符号连接起来
			if (!result.equals("") && !result.endsWith(connMark))
				result += connMark;
			//特殊条件链接，要加关系
			result += str;
		}
		return result;
	}

	/**
	 * 从配置元素中获取sql配置，根据配置情况，不同的查询，会有不同的sql配置。
	 * 
	 * @param element
	 *            配置元素
	 * @return sql配置列表
	 */
	public static List getSqlConfig(Element element) {
		//sql配置列表初始化
		List result = new LinkedList();
		//获取所有的sql配置
		NodeList list = element.getElementsByTagName("sql");
		//循环处理所有sql配置
		for (int i = 0; i < list.getLength(); i++) {
			//获取sql配置
			Element elem = (Element) list.item(i);
			//复制sql配置
			Element clone = (Element) elem.cloneNode(true);
			//加入sql配置列表
			result.add(clone);
		}
		return result;
	}

	/**
	 * 执行多个sql语句，返回结果添加到链表中
	 * @param exectueSqls sql语句列表
	 */
	private List getQueryDatas(List exectueSqls) {
		// The first statement's rows form the result; for each later statement, row n is merged
		// into row n with putAll, overwriting equal column names, and surplus rows are appended.
		// Example: 3 rows then 5 rows leaves rows 1 to 3 with both queries' columns and adds rows
		// 4 and 5 holding only the second query's columns. An empty statement list gives an empty
		// result.
		List result = new LinkedList();
		try {
			for (int i = 0; i < exectueSqls.size(); i++) {
				String sql = (String) exectueSqls.get(i);
				Logger.getLogger(getClass()).info(sql);
				String[][] temp;
				temp = DBTools.executeQueryWithTableHead(sql);
				//第一个sql语句结果就是整个结果，以后的sql只是修改这个结果的字段属性值
				if (i == 0)
					result.addAll(parseResult(temp));
				else
					updateDatas(result, temp);
			}
		} catch (Exception e) {
			throw new RuntimeException("执行查询发生错误", e);
		}
		return result;
	}

	/**
	 * 将带表头的查询结果转换成每行一个属性表的列表，跳过第一行表头
	 * @param datas 带表头的查询结果
	 * @return 行属性表列表
	 */
	protected List parseResult(String[][] datas) {
		// Row 0 is the head, so a result holding only the head gives an empty list.
		try {
			List result = new LinkedList();
			for (int i = 1; i < datas.length; i++) {
				Hashtable temp;
				temp = DBTools.getAttributes(datas, i);
				result.add(temp);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 更新结果集。
	 * @param datas 已有的结果集
	 * @param queryDatas 新的结果集
	 */
	private void updateDatas(List datas, String[][] queryDatas) {
		// Rows are matched by index only; a null entry is left in place and the new row is
		// appended at the end instead.
		try {
			for (int i = 1; i < queryDatas.length; i++) {
				Hashtable temp;
				temp = DBTools.getAttributes(queryDatas, i);
				//将新的结果集属性添加到以前结果中
				if (i - 1 < datas.size() && datas.get(i - 1) != null) {
					Hashtable ht = (Hashtable) datas.get(i - 1);
					ht.putAll(temp);
				} else
					//以前没有这行数据
					datas.add(temp);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
