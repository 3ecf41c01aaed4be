/*
 * Selects distinct workflow processes with a given name through an HQL query whose extra
 * conditions come from gwhere and gcondition config elements and request parameters. getDatas
 * joins the conditions of every gwhere into one where string. bindPlaceholder turns each #param#
 * token into a named parameter :gparamN and collects its value in a shared map, which is bound to
 * the query afterwards. Without any gwhere element no query runs and an empty list is returned.
 */
package com.telvalia.model.table.datagather;

import com.syratra.EntityManager;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 查询表中取数据
 */
public class HQueryProcessesGather implements TableDatasGather {
	private static Logger log = Logger.getLogger(HQueryProcessesGather.class);

	/**
	 * 返回符合条件的流程
	 */
	public List getDatas(HttpServletRequest request,
			HTMLBasicComponent component, Element element) {
		List result = new LinkedList();
		
		NodeList nodes = element.getElementsByTagName("gwhere");
		if (nodes == null || nodes.getLength() == 0) {
			return result;
		}
		String where = "";
		Map params = new HashMap();
		for (int i = 0; i < nodes.getLength(); i++) {
			where = getWhereCondition(request, (Element) nodes.item(i), where, params);
		}
		// A process qualifies through an activity that has a predecessor, or through a first
		// activity whose state is '结束'; the process's activities are fetched in the same query.
		String hql = "select distinct activity.process from ActivityInstance as activity left join fetch activity.process.activities ";
		String processName = component.getElement().getAttribute("processname");
		hql = hql
				+ " where ((activity.foreActivityInstance=null and activity.state='结束') or activity.foreActivityInstance<>null)";
		hql = hql + " and activity.process.name=:processname";
		if (!where.equals("")) {
			hql = hql + " and " + where;
		}
		log.debug("hql:" + hql);
		// Uses Hibernate's current session, so the caller must have a session context open.
		Session session = HibernateUtil.getSessionFactory()
				.getCurrentSession();
		Query query = session.createQuery(hql);
		query.setParameter("processname", processName);
		Iterator iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			query.setParameter((String) entry.getKey(), entry.getValue());
		}
		result = query.list();
		log.debug("result:" + result);
		return result;
	}

	private String getWhereCondition(HttpServletRequest request,
			Element config, String where, Map params) {
		// result starts from the conditions of earlier gwhere elements, and this gwhere's connmark
		// (default and) joins each new field, operator and value onto it.
		String result = where;
		String mark = " and ";
		if (config.hasAttribute("connmark")) {
			mark = config.getAttribute("connmark");
		}
		NodeList conds = config.getElementsByTagName("gcondition");
		for (int i = 0; i < conds.getLength(); i++) {
			Element cond = (Element) conds.item(i);
			String connmark = cond.getAttribute("connmark");
			String field = cond.getAttribute("field");
			String sub = cond.getAttribute("value");
			String param = cond.getAttribute("param");
			if (param != null && !param.equals("")) {
				String value = request.getParameter(param);
				// A condition whose request value is missing, empty or '选择' is dropped entirely
				// rather than bound as empty.
				if (value == null || value.equals("") || value.equals("选择")) {
					continue;
				}
				String type = cond.getAttribute("type");
				if (type != null && type.equals("person")) {
					// The value is a user cname and is replaced by the ID of the first matching
					// user. If none matches, the value is kept as given.
					List users = EntityManager.getInstance()
							.getUserFromCname(value);
					if (!users.isEmpty()) {
						User user = (User) users.get(0);
						value = user.getID();
					}
				}
				if (type != null && type.equals("time")) {
					// Time values are right-padded with zeros to 14 characters, so "12345678"
					// becomes "12345678000000"; longer values stay as they are.
					for (int j = value.length(); j < 14; j++) {
						value = value + "0";
					}
				}
				// 占位符改为命名参数并绑定取值
				sub = bindPlaceholder(sub, "#" + param + "#", value, params);
			}
			if (!result.equals("")) {
				result = result + " " + mark + " ";
			}
			result += field + " " + connmark + " " + sub;
		}
		return result;
	}

	private String bindPlaceholder(String sub, String token, String value,
			Map params) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < sub.length()) {
			char c = sub.charAt(i);
			// A quoted literal that holds the token becomes one parameter as a whole: for sub
			// "like '%#name#%'" and value ab, the literal turns into %ab% and the output is like
			// :gparam0. Doubled quotes inside the literal are unescaped first, and an unclosed
			// quote copies the rest unchanged.
			if (c == '\'') {
				int end = i + 1;
				while (end < sub.length()) {
					if (sub.charAt(end) == '\'') {
						if (end + 1 < sub.length() && sub.charAt(end + 1) == '\'') {
							end += 2;
							continue;
						}
						break;
					}
					end++;
				}
				if (end >= sub.length()) {
					sb.append(sub.substring(i));
					break;
				}
				String literal = sub.substring(i + 1, end);
				if (literal.indexOf(token) >= 0) {
					String text = literal.replace("''", "'").replace(token, value);
					sb.append(addParam(text, params));
				} else {
					sb.append(sub.substring(i, end + 1));
				}
				i = end + 1;
			} else if (sub.startsWith(token, i)) {
				sb.append(addParam(value, params));
				i += token.length();
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private String addParam(String value, Map params) {
		// Names come from the map size, so within one getDatas call they run gparam0, gparam1 and
		// so on without clashing.
		String name = "gparam" + params.size();
		params.put(name, value);
		return ":" + name;
	}

}
