/*
 * Describes one searchable table and runs a keyword search on it. The condition matches the
 * keyword with like against the name attribute of each field element, joined with or, and is
 * narrowed to entityType when that is set. EntityManager then loads the matching rows as javaClass
 * objects.
 */
package com.syratra.oa;

import com.syratra.EntityManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

/**
 *
 * 记录搜索的方式
 * 包含 table的名字，java的类型，实体对象的类型，头条标题，字段集合
 */

public class OneSearchDescription {
	//<datatable  entitytype="Resouce" name="Resouce" java="com.syratra.resouce.basicresouce">
	
	//<dataField name="name"/>
	
	String tableName;
	Class  javaClass;
	String entityType;
	String headName; 
	List fieldElements = new LinkedList();
	
	/**
	 * For key ab, fields name and title and type T, the condition is entitytype='T' and (name like
	 * '%ab%' or title like '%ab%').
	 */
	OneSearchResult search(String key){
		String condition = getSearchCondition(key);
		if(entityType!=null)
			condition = "entitytype='"+entityType+"' and ("+condition+")";
		List result = EntityManager.getInstance().getEntities(tableName,condition, javaClass);
		return new OneSearchResult(this, result);
	}



	/**
	 * With no field elements the condition is empty; a null key is appended as the text null.
	 */
	private String getSearchCondition(String key) {
		// 转义单引号，防止关键字破坏查询条件
		String safeKey = key == null ? null : key.replace("'", "''");
		StringBuffer result = new StringBuffer();
		Iterator iter = fieldElements.iterator();
		while(iter.hasNext()){
			Element item = (Element)iter.next();
			if(result.length()!=0)
				result.append(" or ");
			result.append(item.getAttribute("name")).append(" like '%").append(safeKey).append("%'");
		}
		return result.toString();
	}
	
}
