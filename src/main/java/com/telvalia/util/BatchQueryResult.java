/*
 * Looks up one display value among the row maps of a multi-SQL query. A condition string is parsed
 * into a DataBlockCondition, and the first row is chosen that has the wanted attribute and, when
 * there are conditions, matches every condition value. That attribute's value is returned, or a
 * full-width space when nothing is found.
 */
package com.telvalia.util;

import com.telvalia.model.block.DataBlockCondition;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 多条sql操作的结果集
 * 
 */
public class BatchQueryResult {

	// 多条sql查询到的结果保存在datas中
	private List datas = new LinkedList();

	public BatchQueryResult(List datas) {
		this.datas = datas;
	}

	public String getShowData(String condition) {
		//目标数据
		DataBlockCondition dbc = new DataBlockCondition(condition);
		Hashtable data = getShowData(dbc);
		if(data==null){
			return "　";
		}
		String result=(String) data.get(dbc.getName());
		if(result==null){
			return "　";
		}
		return result;
	}

	/**
	 * Rows are scanned in list order, so when several qualify the earliest one wins.
	 */
	private Hashtable getShowData(DataBlockCondition dbc){
		Iterator iter = datas.iterator();
		//成员数据
		while (iter.hasNext()) {
			Hashtable data = (Hashtable) iter.next();
			
			//没有条件的情况
			if (dbc.getConditions().size() == 0) {
				// 成员数据中只要包含了显示属性就行
				if (hasShowAttr(dbc.getName(), data)) {
					return data;
				}
			}
			//有条件的情况
			else{
				//满足条件
				if(isSame(dbc.getConditions(),data)){
					//包含了显示值
					if(hasShowAttr(dbc.getName(), data)){
						return data;
					}
				}
			}
		}
		return null;
	}
	/**
	 * 成员数据中是否有需要查询的显示属性值
	 * @param showAttrName - 需要查询的显示属性名称
	 * @param data - 成员数据
	 * @return
	 */
	private boolean hasShowAttr(String showAttrName, Hashtable data) {
		return data.containsKey(showAttrName);
	}

	/**
	 * 查询条件扫描到的数据是否和某一个成员数据相同
	 * 仅仅比较关键字段是否相同
	 * @param conds 需要满足的条件
	 * @param data 被满足条件的数据
	 * @return true - 相同；false - 不相同
	 */
	private boolean isSame(Map conds, Hashtable data) {
		Iterator iter = conds.keySet().iterator();
		while (iter.hasNext()) {
			String condKey = (String) iter.next();
			// 这是需查询的条件
			String condValue = (String) conds.get(condKey);

			// 成员数据中的某一条数据
			String dataValue = (String) data.get(condKey);
			// A row lacking a condition key yields null for dataValue, which never equals
			// condValue, so that row is rejected.
			if (!condValue.equals(dataValue)) {
				return false;
			}
		}
		return true;
	}
}
