/*
 * Builds a block's name-to-value map from several SQL queries. BatchSQLQueryNotComponent runs the
 * configured queries and returns their rows as maps, and nulls in those rows are turned to zero.
 * The first "value" element's expression is then evaluated against each row and stored under that
 * row's "name" column.
 */
package com.telvalia.statchart.datasource.block;

import com.telvalia.util.BatchSQLQueryNotComponent;
import com.telvalia.util.ExpressionHelper;
import com.telvalia.util.MapHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 显示数据是以多条sql的形式展现的
 * 比如小区合同费（只显示正常收费合同的费用）显示时采取了多条sql的组合
 * 有一条sql查询小区合同费
 * 有一条sql查询正常收费合同中的合同费
 *
 */
public class BatchSQLBlock extends Block{

	public Map getDatas(){
		Map result=new HashMap();
		
		BatchSQLQueryNotComponent query=new BatchSQLQueryNotComponent(configElement,request,component);
		
		Element expression = (Element) configElement
				.getElementsByTagName("value").item(0);
		// 获得查询到的所有数据
		List datas = query.getDatas();
		//结果集datas中的成员数据
		//例如一个有效数据：{关键列[01],yszk[100]}
		MapHelper.nullToZeroInMaps(datas);
		
		Iterator iter=datas.iterator();
		while(iter.hasNext()){
			Map data=(Map)iter.next();
			String name=(String) data.get("name");
			String value = ExpressionHelper.getExpressionValue(expression,
					data, null, null);
			// Rows with the same name overwrite earlier ones, so the last row with a given name
			// decides its value.
			result.put(name, value);
		}
		
		return result;
	}
}
