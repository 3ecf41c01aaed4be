/*
 * Builds an operation log entry from a page's configuration and writes it through a new
 * OperateLog. The first log element of the component's page gives the entry type, and its child
 * named after the operation gives a description template. Tools.replaceAttrs fills that template
 * from attrs, then each #name# expression is resolved either by a SQL query or by an attribute of
 * an entity fetched from EntityManager. Both logEntity methods are synchronized on the class.
 */
package com.syratra.log;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Hashtable;

import org.w3c.dom.Element;

public class LogHelper {
	public synchronized static void logEntity(String operate, User user,
			HTMLBasicComponent component, Hashtable attrs) {
		Element logElement = getLogDescElement(component);
		String type = logElement.getAttribute("type");
		String operateDesc = getOperateDesc(logElement, operate, attrs);
		OperateLog log = new OperateLog();
		log.logEntityOperate(user, type, operateDesc);
	}

	private static Element getLogDescElement(HTMLBasicComponent comp) {
		return (Element) comp.getPage().getElement()
				.getElementsByTagName("log").item(0);
	}

	private static String getOperateDesc(Element logElem, String operate,
			Hashtable attrs) {
		String result = "";
		Element descElem=(Element) logElem.getElementsByTagName(operate).item(0);
		result = descElem.getAttribute("description");
		result = Tools.replaceAttrs(result, attrs);
		int from = 0;
		// Each pass replaces one #exp# pair, and from moves past the inserted value so it is not
		// scanned again; for "a #x# b" with x resolving to "1", start is 2, end is 1, the result
		// is "a 1 b" and from becomes 3.
		while (result.indexOf("#", from) != -1) {
			int start = result.indexOf("#", from);
			String temp = result.substring(start + 1);
			int end = temp.indexOf("#");
			String exp = temp.substring(0, end);
			String value = getExpAttrValue(descElem,exp, attrs);
			if (value == null) {
				value = "";
			}
			result = result.substring(0, start) + value + result.substring(start + end + 2);
			from = start + value.length();
		}
		return result;
	}

	/**
	 * Any failure, such as a missing element, key or entity, yields an empty string instead of an
	 * exception.
	 */
	private static String getExpAttrValue(Element descElem, String exp, Hashtable attrs) {
		try {
			Element elem = (Element) descElem.getElementsByTagName(exp).item(0);
			String findKey=elem.getAttribute("findkey");
			String keyValue=(String) attrs.get(findKey);
			// A non-empty sqlfind attribute selects the query path; otherwise the value is the
			// attributename attribute of the entity whose id is looked up in attrs under findkey.
			if(elem.getAttribute("sqlfind")!=null&&!elem.getAttribute("sqlfind").equals("")){
				return getSqlResult(elem,findKey,keyValue);
			}else{
				String attributeName=elem.getAttribute("attributename");
				Entity entity=(Entity)EntityManager.getInstance().getObject(keyValue);
				return (String)entity.getAttributes().get(attributeName);
			}
		} catch (Exception e) {
			return "";
		}
	}

	private static String getSqlResult(Element elem, String findKey, String keyValue) throws Exception {
		String sql=elem.getAttribute("sqlfind");
		// quotes are doubled so the value cannot end a SQL string literal
		sql=sql.replaceAll("#"+findKey+"#", keyValue.replace("'", "''"));
		String[][] datas=DBTools.executeQueryWithTableHead(sql);
		return datas[1][0];
	}
	
	public synchronized static void logEntity(User user,String type, String operate){
		OperateLog operateLog=new OperateLog();
		operateLog.logEntityOperate(user, type,operate) ;
	}
}
